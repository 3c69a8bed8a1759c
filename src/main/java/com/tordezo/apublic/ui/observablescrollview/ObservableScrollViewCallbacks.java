package com.tordezo.apublic.ui.observablescrollview;

/**
 * Scroll and touch events of an ObservableRecyclerView.
 */
public interface ObservableScrollViewCallbacks {
    /**
     * @param scrollY     vertical scroll offset in pixels
     * @param firstScroll true for the first scroll event of a touch
     * @param dragging    true while a finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
