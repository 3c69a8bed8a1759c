/*
 * Draws a ruler of 19 ticks, indices 0 to 18, and lets horizontal drags move a selected index one
 * step at a time. The selected tick is highlighted in rulerColor under a label reading index / 3 -
 * 3. Changes made by touch or by incrementIndex and decrementIndex reach RulerChangeListener as an
 * integer from -96 to 96; setValue converts such a value back to an index without notifying.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.R;

public class RulerView extends View {

    private int textColor;
    private int rulerColor;
    private boolean rulerBold;

    private int textSize;
    private int mWidth;
    private int mHeight;
    private int mCount = 18;
    private int mIndex = 9;

    private float lastX;
    private Paint textPaint;
    private RulerChangeListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RulerView,
                defStyleAttr, 0);
        rulerColor = array.getColor(R.styleable.RulerView_rulerColor, getResources().getColor(R.color
                .my_blue));
        textColor = array.getColor(R.styleable.RulerView_textColor , getResources().getColor
                (R.color.white));
        rulerBold  = array.getBoolean(R.styleable.RulerView_rulerBold, false);

        array.recycle();

        init();
    }

    private void init() {
        textSize = getResources().getDimensionPixelSize(R.dimen.dp_12);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        if (rulerBold) {
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // pitch divides the width left after padding and a textSize / 4 indent by mCount, so tick
        // 18 lands near the end padding.
        int pitch = (mWidth - getPaddingStart() - getPaddingEnd() - textSize / 4) / mCount;

        for (int i = 0; i <= mCount; i++) {
            int left = pitch * i + getPaddingStart() + textSize / 4;
            int right = left + 3;
            // Every third tick starts higher, at 9/16 of the height rather than 5/8, and all end
            // at 3/4.
            int top = i % 3 == 0 ? mHeight * 9 / 16 : mHeight * 5 / 8;
            int bottom = mHeight * 3 / 4;

            // textPaint also paints the ticks, so its color is reset to white on each pass after
            // the label used textColor.
            textPaint.setColor(Color.WHITE);
            canvas.drawRect(left, top, right, bottom, textPaint);

            if (mIndex == i) {
                textPaint.setColor(rulerColor);
                canvas.drawRect(left - 1, mHeight / 2, right + 1, bottom, textPaint);
                textPaint.setColor(textColor);
                // The label is centred on the tick's left edge because of CENTER alignment; index
                // 9 reads 0.0 and index 12 reads 1.0.
                canvas.drawText(String.format("%.1f", (mIndex / 3f) - 3), left, mHeight * 3 /
                        8, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                // A step needs a drag of more than textSize pixels since the last step; lastX
                // moves only when a step is taken, so slow drags accumulate and each move event
                // advances at most one step.
                if (newX - lastX > textSize) {
                    incrementIndex();
                    lastX = newX;
                } else if (newX - lastX < -textSize) {
                    decrementIndex();
                    lastX = newX;
                }
                break;
        }
        return true;
    }

    private void notifyIndexChanged() {
        // Maps indices 0, 9 and 18 to -96, 0 and 96; in-between values are truncated, so index 10
        // gives 10.
        int value = (int) ((mIndex / 9f - 1 ) * 96f);
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    public void setValue(int value) {
        // The inverse also truncates: value 32 gives index 12 and value 0 gives index 9; only
        // values from -96 to 96 land on indices 0 to 18.
        mIndex = (int) ((value / 96f + 1 ) * 9f);
        invalidate();
    }

    public void setRulerChangeListener(RulerChangeListener listener) {
        this.listener = listener;
    }

    public void incrementIndex() {
        mIndex++;
        // Clamping at the ends still notifies the listener, with the unchanged value.
        if (mIndex > mCount) {
            mIndex = mCount;
        }
        notifyIndexChanged();
        invalidate();
    }

    public void decrementIndex() {
        mIndex--;
        if (mIndex < 0) {
            mIndex = 0;
        }
        notifyIndexChanged();
        invalidate();
    }

    public int getIndex() {
        return mIndex;
    }

    public interface RulerChangeListener {
        void onValueChanged(int value);
    }
}
