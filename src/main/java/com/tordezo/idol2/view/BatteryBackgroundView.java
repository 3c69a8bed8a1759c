/*
 * Draws a horizontal battery bar split into colour bands by percentage. The fill is red up to the
 * low threshold, yellow up to the high threshold and green up to the level, and the rest is light
 * white. A level of 0 paints the whole bar in a different white. setLevels stores the values and
 * invalidates, and onDraw scales each band by the width captured in onMeasure.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.apublic.R;

/**电池背景
 */

public class BatteryBackgroundView extends View {
    private int level = 0;
    private int mWidth;
    private int mHeight;
    private int highThreshold = 0;
    private int lowThreshold = 0;

    private Rect rect = new Rect();
    private final Paint paint = new Paint();

    public BatteryBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec size, not the measured size, is stored, so the bands span the full size the
        // parent offered.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDraw(Canvas canvas) {
        // An empty battery skips all thresholds and fills the whole bar in one colour.
        if (level == 0) {
            paint.setColor(getResources().getColor(R.color.white_60P));
            rect.set(0, 0, mWidth, mHeight);
            canvas.drawRect(rect, paint);
            return;
        }
        if (level < lowThreshold) {
            paint.setColor(getResources().getColor(R.color.red_alpha));
            // Below the low threshold only the red part is drawn; for example with width 200 and
            // level 15, red covers 0 to 30 and the remainder covers 30 to 200.
            rect.set(0, 0, mWidth * level / 100, mHeight);
            canvas.drawRect(rect, paint);
        } else if (level < highThreshold) {
            paint.setColor(getResources().getColor(R.color.red_alpha));
            rect.set(0, 0, mWidth * lowThreshold / 100, mHeight);
            canvas.drawRect(rect, paint);

            paint.setColor(getResources().getColor(R.color.yellow_alpha));
            // Yellow starts where red ends; multiplying before dividing keeps integer truncation
            // to a single step.
            rect.set(mWidth * lowThreshold / 100, 0, mWidth * level / 100, mHeight);
            canvas.drawRect(rect, paint);
        } else {
            paint.setColor(getResources().getColor(R.color.red_alpha));
            rect.set(0, 0, mWidth * lowThreshold / 100, mHeight);
            canvas.drawRect(rect, paint);

            paint.setColor(getResources().getColor(R.color.yellow_alpha));
            rect.set(mWidth * lowThreshold / 100, 0, mWidth * highThreshold / 100, mHeight);
            canvas.drawRect(rect, paint);

            paint.setColor(getResources().getColor(R.color.green_alpha));
            // For example with width 200, low 20, high 50 and level 80: red covers 0 to 40, yellow
            // 40 to 100, green 100 to 160, and the remainder 160 to 200.
            rect.set(mWidth * highThreshold / 100, 0, mWidth * level / 100, mHeight);
            canvas.drawRect(rect, paint);
        }
        paint.setColor(getResources().getColor(R.color.white_30P));
        rect.set(mWidth * level / 100, 0, mWidth, mHeight);
        canvas.drawRect(rect, paint);
    }

    public void setLevels(int level, int highThreshold, int lowThreshold) {
        // Rejected input leaves the previous values in place without redrawing; a negative level
        // is not checked.
        if (lowThreshold > highThreshold || level > 100) {
            return;
        }
        this.level = level;
        this.highThreshold = highThreshold;
        this.lowThreshold = lowThreshold;
        invalidate();
    }
}
