/*
 * Passes vertical false to WheelView, so touch positions, item size and drawing use the x axis and
 * items are laid out left to right.
 */
package com.tordezo.apublic.ui.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wheel whose items run from left to right.
 */
public class WheelHorizontalView extends WheelView {

    public WheelHorizontalView(Context context) {
        super(context, false);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, false);
    }
}
