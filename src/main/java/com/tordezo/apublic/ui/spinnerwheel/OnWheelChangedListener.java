package com.tordezo.apublic.ui.spinnerwheel;

/**
 * Called whenever the wheel's current item changes, by a scroll or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
