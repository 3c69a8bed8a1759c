/*
 * Draws a row of white vertical bars, one every lineSpacing pixels, across a width set from
 * outside through setWidth. Bar heights cycle through four sizes, each bar centred on the view's
 * middle.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.apublic.R;

public class AudioView extends View {
    private int mWidth;
    private int mHeight;
    private Paint paint;
    private int lineSpacing;

    public AudioView(Context context) {
        super(context);
        init();
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f);
        lineSpacing = (int) getResources().getDimension(R.dimen.dp_10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height comes from the parent's spec; the width is whatever setWidth last
        // stored, and 0 before any call.
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mWidth / lineSpacing;
        for (int i = 0; i < count; i ++) {
            // i % 4 cycles the divisor through 2, 4, 6 and 8: for mHeight 80 the bars are 40, 20,
            // 13 and 10 pixels long, then the pattern repeats.
            int dis = mHeight / (2 * (i % 4 + 1));
            canvas.drawLine(i * lineSpacing, (mHeight - dis)/2, i * lineSpacing, (mHeight + dis)/2, paint);
        }
    }

    public void setWidth(int width) {
        mWidth = width;
        // requestLayout is needed because onMeasure reads mWidth; invalidate redraws with the new
        // bar count.
        requestLayout();
        invalidate();
    }
}
