/*
 * Draws a pie-style progress dial: a grey disc with a blue wedge growing clockwise from the top,
 * sized from the width it is given. setSize stores the fraction and redraws.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.apublic.R;

/**
 * @Description 进度的显示
 */

public class MemoryView extends View {
    private int radius;
    Paint paint = new Paint();
    RectF arcRect = new RectF();
    private float progress = 0.005f;

    public MemoryView(Context context) {
        super(context);
    }

    public MemoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width spec sets the radius, so the dial is a circle as wide as the view,
        // anchored at the top-left, whatever the height.
        radius = measureSize / 2;
        arcRect.set(0, 0, radius * 2, radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.my_blue));
        // The fraction becomes degrees: 0.25 gives 90° and the default 0.005 gives a 1.8° sliver.
        // A start of -90 puts the wedge's start at twelve o'clock.
        float sweep = progress * 360;
        canvas.drawArc(arcRect, -90, sweep, true, paint);
    }

    public void setSize(float size) {
        progress = size;
        invalidate();
    }
}
