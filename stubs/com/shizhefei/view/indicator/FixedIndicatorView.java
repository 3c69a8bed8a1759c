/* Stand-in for FixedIndicatorView of the ViewPagerIndicator library (com.shizhefei, not served), written from
 * the app's callers: tabs share the width equally, a scroll bar slides under the selected tab, and a
 * transition recolours the tabs while the pager scrolls. */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.position.IndicatorItem;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    private OnItemSelectedListener onItemSelectedListener;
    private IndicatorItem scrollBar;
    private Transition transition;
    private int currentItem;
    private int scrollPosition;
    private float scrollOffset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each tab sits centred in an equal-width cell.
            FrameLayout cell = new FrameLayout(getContext());
            View tab = adapter.getView(i, null, cell);
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            cell.addView(tab, new FrameLayout.LayoutParams(lp != null ? lp.width : LayoutParams.WRAP_CONTENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = currentItem;
                    setCurrentItem(position, true);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(getItemView(position), position, pre);
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (currentItem >= adapter.getCount()) {
            currentItem = 0;
        }
        setCurrentItem(currentItem, false);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * The anim argument is ignored in this stub, so the selection and scroll bar jump straight to
     * the item; the library's FixedIndicatorView slides its scroll bar across when anim is true.
     */
    @Override
    public void setCurrentItem(int item, boolean anim) {
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTabs();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        updateTabs();
    }

    public void setScrollBar(IndicatorItem scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(Transition transition) {
        this.transition = transition;
        updateTabs();
    }

    /** The tab view the adapter made for this position. */
    private View getItemView(int position) {
        return ((ViewGroup) getChildAt(position)).getChildAt(0);
    }

    private void updateTabs() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            float value;
            if (i == scrollPosition) {
                value = 1 - scrollOffset;
            } else if (i == scrollPosition + 1) {
                value = scrollOffset;
            } else {
                value = 0;
            }
            View tab = getItemView(i);
            tab.setSelected(i == currentItem);
            if (transition != null) {
                transition.transform(tab, i, value);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean behind = scrollBar != null && scrollBar.getPosition() == IndicatorItem.Position.CENTENT_BACKGROUND;
        if (behind) {
            drawScrollBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (scrollBar != null && !behind) {
            drawScrollBar(canvas);
        }
    }

    private void drawScrollBar(Canvas canvas) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int position = Math.min(scrollPosition, count - 1);
        View cell = getChildAt(position);
        float left = cell.getLeft();
        float width = cell.getWidth();
        if (scrollOffset > 0 && position + 1 < count) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - cell.getLeft()) * scrollOffset;
            width += (next.getWidth() - cell.getWidth()) * scrollOffset;
        }
        int barWidth = scrollBar.getWidth((int) width);
        int barHeight = scrollBar.getHeight(cell.getHeight());
        View bar = scrollBar.getView();
        bar.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        bar.layout(0, 0, barWidth, barHeight);
        float y;
        switch (scrollBar.getPosition()) {
            case TOP:
            case TOP_FLOAT:
                y = 0;
                break;
            case BOTTOM:
            case BOTTOM_FLOAT:
                y = getHeight() - barHeight;
                break;
            default:
                y = (getHeight() - barHeight) / 2f;
                break;
        }
        int save = canvas.save();
        canvas.translate(left + (width - barWidth) / 2f, y);
        bar.draw(canvas);
        canvas.restoreToCount(save);
    }
}
