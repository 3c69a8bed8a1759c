package com.tordezo.apublic.ui.spinnerwheel;

/**
 * Start and end of a scroll, whether dragged by the user or animated by setCurrentItem(i, true).
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
