/*
 * Draws a discrete horizontal slider: labels are spaced evenly between side paddings with one dot
 * each, the current dot is drawn larger in blue, and dots past limitIndex are dimmed. A touch maps
 * x to the nearest index, clamped to the labels and to limitIndex, and redraws while dragging. The
 * listener gets the index only on ACTION_UP. setLabels must supply at least two labels before the
 * first measure, because stepWidth divides by one less than the label count.
 */
package com.tordezo.idol2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.utils.DimensionUtils;

import java.util.ArrayList;

public class CustomSeekbar extends View {

    private int selectedRadius;
    private int normalRadius;

    private int paddingStart;
    private int lineY;
    private int textBaselineY;

    private Paint paint;
    private OnIndexSelectedListener onIndexSelectedListener;

    private ArrayList<String> labels;
    private int stepWidth;
    private int width;
    private int height;
    private int lastTouchX = 0;
    private int currentIndex = 0;
    private boolean isDragging;

    private int selectedColor; // 蓝色
    private int normalColor; // 白色
    private int dimColor; // 白色

    /**
     * The default of 100 leaves every index selectable for any smaller label count.
     */
    private int limitIndex = 100; // 在这个index以前（包括）的点可选

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor delegates here, so this one sets up paint and the dimensions.
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        selectedRadius = DimensionUtils.dp2px(context, 5);
        normalRadius = DimensionUtils.dp2px(context, 3);
        paddingStart = DimensionUtils.dp2px(context, 20);

        // The line sits at the selected radius plus 2 dp so the 5/4 dragging circle stays inside
        // the view. The label baseline is 16 dp below the circle.
        lineY = selectedRadius + DimensionUtils.dp2px(context, 2);
        textBaselineY = selectedRadius*2 + DimensionUtils.dp2px(context, 16);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekbar(Context context) {
        this(context, null);
    }

    {
        // This instance initializer runs ahead of the constructor body on every constructor path,
        // so labels and the colors exist before any constructor code runs.
        labels = new ArrayList<>();
        selectedColor = Color.parseColor("#449AFF"); // 蓝色
        normalColor = Color.parseColor("#dddddd"); // 白色
        dimColor = Color.parseColor("#66dddddd"); // 白色
    }

    /**
     * Appends to any labels already set, and neither remeasures nor redraws.
     */
    public void setLabels(String[] labelArray) {
        for (int i=0; i<labelArray.length; i++) {
            labels.add(labelArray[i]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        // The height ignores the spec and is set 10 px below the text baseline; only the width
        // comes from the spec.
        height = textBaselineY + 10;
        setMeasuredDimension(width, height);

        // For example, a width of 400 px, paddingStart of 60 px and five labels give (400 - 120) /
        // 4 = 70, which puts the dots at 60, 130, 200, 270 and 340.
        stepWidth = (width - paddingStart*2) / (labels.size()-1);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 线
        int cr = isDragging? selectedRadius*5/4 : selectedRadius;
        
        // The line is split at the limitIndex dot, normal before it and dim after. When limitIndex
        // is past the last label, the whole line is normal.
        if (limitIndex < labels.size()) {
            paint.setColor(normalColor);
            canvas.drawLine(paddingStart, lineY, paddingStart+stepWidth*limitIndex, lineY, paint);
            paint.setColor(dimColor);
            canvas.drawLine(paddingStart+stepWidth*limitIndex, lineY, width-paddingStart, lineY, paint);
        } else {
            paint.setColor(normalColor);
            canvas.drawLine(paddingStart, lineY, width-paddingStart, lineY, paint);
        }
        // 文字
        for (int i=0; i<labels.size(); i++) {
            int x = paddingStart+stepWidth*i;
            if (i == currentIndex) {
                paint.setColor(selectedColor);
                canvas.drawCircle(x, lineY, cr, paint);
            } else {
                if (i <= limitIndex) {
                    paint.setColor(normalColor);
                    canvas.drawCircle(x, lineY, normalRadius, paint);
                } else {
                    paint.setColor(dimColor);
                    canvas.drawCircle(x, lineY, normalRadius, paint);
                }
            }
            // 根据是否非选中状态画不同字号字体
            if (isDragging && i == currentIndex) {
                paint.setTextSize(DimensionUtils.sp2px(getContext(), 13));
            } else {
                paint.setTextSize(DimensionUtils.sp2px(getContext(), 12));
            }
            canvas.drawText(labels.get(i), x, textBaselineY, paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press itself selects an index, so a tap without movement is enough.
                lastTouchX = (int) event.getX();
                setIndexFromX(lastTouchX);
                // 拖动开始，请求父view不要帮我拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                isDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                // Moves of 10 px or less are ignored, and lastTouchX advances only when a move is
                // taken.
                if (Math.abs(x-lastTouchX) > 10) {
                    setIndexFromX(x);
                    lastTouchX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                int currentX = (int) event.getX();
                setIndexFromX(currentX);
                // 回调接口
                if (onIndexSelectedListener != null) {
                    // The listener hears only the final index; indices passed during the drag are
                    // drawn but not reported.
                    onIndexSelectedListener.onIndexSelected(currentIndex);
                }
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;  // 消耗事件
    }

    /**
     * Changing the limit only redraws, so a currentIndex already past the new limit is kept.
     */
    public void setLimitIndex(int limitIndex) {
        this.limitIndex = limitIndex;
        invalidate();
    }

    public void setIndexFromX(int x) {
        // Adding 0.5 rounds to the nearest step. With paddingStart 60 and stepWidth 70, x = 170
        // gives 110 / 70 + 0.5 = 2.07, so index 2; x = 20 gives -0.07, which the cast turns into
        // 0.
        currentIndex = (int) ((x-paddingStart)/(stepWidth+0f)+0.5);
        if(currentIndex < 0) currentIndex =0;
        if (currentIndex > labels.size()-1) currentIndex = labels.size()-1;
        // 修正不可选点到最后一个可选点
        if (currentIndex > limitIndex) currentIndex = limitIndex;
        invalidate();
    }

    /**
     * Sets the index directly, bypassing the clamps in setIndexFromX, and does not call the
     * listener.
     */
    public void setProgress(int progress) {
        currentIndex = progress;
        invalidate();
    }

    public void setUpEventListener(OnIndexSelectedListener listener) {
        this.onIndexSelectedListener = listener;
    }

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }
}
