/*
 * Draws a freehand stroke over a translucent dark overlay on top of a TextView, keeping the stroke
 * only while the finger is down. onTouchEvent extends a single Path and points a PathMeasure at it
 * after every change. onDraw paints the overlay, then the stroke, then the text. Lifting the
 * finger calls the listener before the path is cleared. Callers read the current stroke length
 * through getPathMeasure.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tordezo.idol2.R;

/**
 * @Description 绘制直线的
 */

public class DrawLineView extends TextView {

    private Path path;

    private int lastX;
    private int lastY;

    /**
     * Pointed at path again after each change, so its length is zero once a release has cleared
     * the stroke.
     */
    private PathMeasure pathMeasure;
    private Paint linePaint;

    private Paint maskPaint;
    private PressListener clickDownListener;

    public DrawLineView(Context context) {
        super(context);
        init();
    }

    private int mWidth;
    private int mHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for onDraw, where the overlay rectangle covers the full measured size.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private void init() {
        path = new Path();
        pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.my_text));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(12);
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#88000000"));
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the overlay first, then the stroke above it, then super draws the text
        // above both.
        canvas.drawRect(0, 0, mWidth, mHeight, maskPaint);
        canvas.drawPath(path, linePaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Each press starts a new contour at the finger without adding a segment, so a tap
                // alone draws nothing.
                path.moveTo(lastX, lastY);
                if (clickDownListener != null) {
                    clickDownListener.onPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - lastX);
                int dy = Math.abs(y - lastY);
                // A move under 6 px on both axes is dropped and the old anchor kept, so slow drags
                // build up until one axis passes 5. From (100,100), a move to (104,103) is
                // ignored, while (106,103) adds a segment.
                if (dx > 5 || dy > 5) {
                    path.lineTo(x, y);
                    lastX = x;
                    lastY = y;
                    pathMeasure.setPath(path, false);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Called before the reset below, so the listener can still read the full stroke
                // length from getPathMeasure.
                if (clickDownListener != null) {
                    clickDownListener.onRelease();
                }
                path.reset();
                pathMeasure.setPath(path, false);
                invalidate();
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    public PathMeasure getPathMeasure() {
        return pathMeasure;
    }

    public void setClickDownListener(PressListener clickDownListener) {
        this.clickDownListener = clickDownListener;
    }

    public interface PressListener {
        void onPress();

        void onRelease();
    }
}
