/*
 * Passes vertical true to WheelView, so touch positions, item size and drawing use the y axis and
 * items are laid out top to bottom.
 */
package com.tordezo.apublic.ui.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wheel whose items run from top to bottom.
 */
public class WheelVerticalView extends WheelView {

    public WheelVerticalView(Context context) {
        super(context, true);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, true);
    }
}
