package com.tordezo.apublic.ui.spinnerwheel;

/**
 * A tap (not a scroll) on one of the wheel's items.
 */
public interface OnWheelClickedListener {
    void onClicked(WheelView wheel, int itemIndex);
}
