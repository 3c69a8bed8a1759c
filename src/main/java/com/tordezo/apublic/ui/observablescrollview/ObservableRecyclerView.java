/*
 * Watches its own touches and scrolls and forwards them to at most one
 * ObservableScrollViewCallbacks. A down resets the per-touch state, every scroll reports the new
 * vertical offset and records its direction, and an up or cancel reports the direction that was
 * recorded last.
 */
package com.tordezo.apublic.ui.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports its vertical scroll offset and touch start/end to one callback.
 */
public class ObservableRecyclerView extends RecyclerView {
    private ObservableScrollViewCallbacks callbacks;
    /**
     * Offset seen at the previous onScrolled; it starts at 0 and is compared with the new one to
     * pick UP or DOWN.
     */
    private int prevScrollY;
    private ScrollState scrollState = ScrollState.STOP;
    private boolean dragging;
    private boolean firstScroll;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    public void clearScrollViewCallbacks() {
        callbacks = null;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Example: going from 100 to 140 reports 140 and sets UP; a later 120 sets DOWN; an equal
        // value keeps the last direction.
        int scrollY = computeVerticalScrollOffset();
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        // firstScroll is cleared after the report, so only the first scroll after a down sees
        // true.
        firstScroll = false;
        if (prevScrollY < scrollY) {
            scrollState = ScrollState.UP;
        } else if (scrollY < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = scrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down passes through onInterceptTouchEvent even when a list item goes on to take the
        // touch, so the reset is done here rather than in onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = true;
            dragging = true;
            scrollState = ScrollState.STOP;
            if (callbacks != null) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Up and cancel reach this method once the list itself is handling the gesture; dragging
        // is cleared before the callback runs.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (callbacks != null) {
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
