/* Stand-in for ExtensiblePageIndicator of the extensible-page-indicator library (com.merhold, not served),
 * written from the app's callers: a row of dots, one per page of a ViewPager; the current page's dot stretches
 * towards the next page while the pager scrolls. */
package com.merhold.extensiblepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pill = new RectF();
    private final float radius;
    private final float spacing;
    private final int selectedColor = Color.WHITE;
    private final int unselectedColor = 0x80FFFFFF;
    private ViewPager viewPager;
    private int position;
    private float positionOffset;

    public ExtensiblePageIndicator(Context context) {
        this(context, null);
    }

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this stub the attrs go only to View. The dot radius (3dp), the spacing (8dp) and both
        // colours are fixed, whereas the library reads its indicator sizes and colours from the
        // view's XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void initViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        position = viewPager.getCurrentItem();
        positionOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 2 * radius + spacing;
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + radius;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, centreY, radius, paint);
        }
        // The first half of a scroll stretches the dot to the next one, the second half pulls its tail after.
        float x = startX + position * step;
        float right = x + radius + Math.min(1f, positionOffset * 2) * step;
        float left = x - radius + Math.max(0f, (positionOffset - 0.5f) * 2) * step;
        pill.set(left, centreY - radius, right, centreY + radius);
        paint.setColor(selectedColor);
        canvas.drawRoundRect(pill, radius, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (positionOffset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
