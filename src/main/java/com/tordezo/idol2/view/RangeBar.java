/*
 * Lets the user pick a sub-range of ten equal cells by dragging a left and a right handle along a
 * bar, and can show a progress marker inside that range. onMeasure derives the cell width, and
 * setVideoTotalTime caps how far the right handle may go. onTouchEvent moves the grabbed handle
 * and, on release, snaps both handles to cell boundaries and reports cell indices to the listener.
 * onDraw paints the frame, the masks outside the range, the handles and the marker from the same
 * pixel positions.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.idol2.R;

/**
 * @Description 这个View是用于rang的选择
 * @特殊说明 分为多少个，分为10拍
 */

public class RangeBar extends View {

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //左边的点的绘制
    private int leftPos = 0;
    //右边的点的绘制
    private int rightPos = 0;
    //每个格子的宽度，一共分10个格子
    private int step;
    //移动的图片的宽度
    private int handleWidth;
    /**
     * Rightmost pixel the right handle may reach; it is set only by setVideoTotalTime.
     */
    private int maxPos = 0;
    private Rect rect;
    //view的宽度和高度
    private int mWidth, mHeight;
    private Paint strokePaint, maskPaint, indicatorPaint;

    private Bitmap mBitmap;

    private void init() {
        rect = new Rect();
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.parseColor("#66000000"));

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(Color.RED);

        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_range_bar);
        handleWidth = (int) getResources().getDimension(R.dimen.dp_6);
    }

    //设置拍摄的时间
    public void setVideoTotalTime(int totalTime) {
        // Needs a measured width first. A total over 10 allows the whole bar; otherwise the cap is
        // proportional, so 6 on a 1000 px bar gives maxPos 600. The right handle is also moved to
        // the cap.
        if (totalTime > 10) {
            maxPos = mWidth;
            rightPos = mWidth;
        } else {
            maxPos = totalTime * mWidth / 10;
            rightPos = maxPos;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Integer cell width: a 1005 px bar gives step 100, leaving 5 px past the last boundary.
        step = mWidth / 10;
    }

    //真进度
    private float progress;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, mWidth, mHeight);
        canvas.drawRect(rect, strokePaint);
        // Dims everything outside [leftPos, rightPos]. The handle bitmaps are then drawn just
        // inside each edge, handleWidth wide.
        rect.set(0, 0, leftPos, mHeight);
        canvas.drawRect(rect, maskPaint);
        rect.set(rightPos, 0, mWidth, mHeight);
        canvas.drawRect(rect, maskPaint);
        rect.set(leftPos, 0, leftPos + handleWidth, mHeight);
        canvas.drawBitmap(mBitmap, null, rect, strokePaint);
        rect.set(rightPos - handleWidth, 0, rightPos, mHeight);
        canvas.drawBitmap(mBitmap, null, rect, strokePaint);

        //制定显示进度的位置
        if (progress != 0) {
            // The marker's x is leftPos + step + (rightPos - leftPos) * progress. With left 200,
            // right 600, step 100 and progress 0.5 that is 500, and the marker is 5 px wide. A
            // progress of exactly 0 hides it.
            int xOffset = (int) ((rightPos - leftPos) * progress);
            int realLeft = xOffset + step;
            rect.set(leftPos + realLeft, 0, leftPos + realLeft + 5, mHeight);
            canvas.drawRect(rect, indicatorPaint);
        }
    }

    private float lastTouchX;
    private boolean draggingLeft;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            //按下时判断拖动的是左边还是右边的手柄
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // A press grabs the left handle if it lands within half a cell of it; the left
                // handle is tested first, then the right. Anywhere else returns false, so the rest
                // of the gesture goes elsewhere. listener is used here, so
                // setOnRangeBarChangeListener must be called before the bar can be touched.
                if (Math.abs(x - leftPos) < step / 2) {
                    draggingLeft = true;
                    listener.onDragStart();
                } else if (Math.abs(x - rightPos) < step / 2) {
                    draggingLeft = false;
                    listener.onDragStart();
                } else {
                    return false;
                }
                lastTouchX = x;
                break;
            //移动时更新手柄的位置
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                float span = x - lastTouchX;
                // The compound += truncates the float span to whole pixels. The clamps keep the
                // handles at least one cell apart, the left one at 0 or beyond and the right one
                // at maxPos or below.
                if (Math.abs(span) > 5) {
                    if (draggingLeft) {
                        leftPos += span;
                        if (leftPos > rightPos - step) {
                            leftPos = rightPos - step;
                        }
                        if (leftPos < 0) {
                            leftPos = 0;
                        }
                    } else {
                        rightPos += span;
                        if (rightPos < leftPos + step) {
                            rightPos = leftPos + step;
                        }
                        if (rightPos > maxPos) {
                            rightPos = maxPos;
                        }
                    }
                    lastTouchX = x;
                    invalidate();
                }
                break;
            //手指抬起后对齐到格子并回调选中的范围
            case MotionEvent.ACTION_UP:
                // Snaps down to a cell boundary by integer division: with step 100, a left handle
                // at 257 becomes 200 and is reported as index 2.
                leftPos = leftPos / step * step;
                rightPos = rightPos / step * step;
                listener.onRangeChanged(leftPos / step, rightPos / step);
                invalidate();
                break;
        }
        return true;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnRangeBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    private RangeChangeListener listener;

    public interface RangeChangeListener {
        void onRangeChanged(int beginIndex, int endIndex);

        void onDragStart();
    }


}
