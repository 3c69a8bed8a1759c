/*
 * An image view that shades the part of a square image still to upload and prints the percentage
 * over it. setProgress stores a value from 0 to 100 and triggers a redraw, and onDraw uses the
 * width recorded in onMeasure for both sides of the view.
 */
package com.tordezo.idol.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.tordezo.idol.R;

public class UploadProgressImageView extends AppCompatImageView {

    private int progress = 0;
    private Paint paint;
    private Rect progressBounds = new Rect();
    private int mWidth;

    public UploadProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dp_10));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the view is measured as a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#66000000"));
        // The overlay runs from the progress point to the right edge: width 200 at 30% gives left
        // 60, shading the remaining 140 pixels; at 100 the rectangle is empty.
        progressBounds.set(mWidth * progress / 100, 0, mWidth, mWidth);
        canvas.drawRect(progressBounds, paint);

        // No label at 0 or 100; only the overlay is drawn, fully covering or empty.
        if (progress == 0 || progress == 100) return;

        paint.setColor(Color.parseColor("#ffffff"));
        // Align.CENTER centres the text on x; the extra 6 moves the baseline down toward the
        // vertical middle.
        canvas.drawText(String.valueOf(progress) + "%", mWidth / 2, mWidth / 2 + 6, paint);
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored and keep the previous progress.
        if (progress < 0 || progress > 100) return;
        this.progress = progress;
        invalidate();
    }
}
