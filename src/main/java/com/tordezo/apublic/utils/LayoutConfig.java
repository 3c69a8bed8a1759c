/*
 * Mutable holder for a grid layout: a column count, three by default, and a bounds rectangle.
 */
package com.tordezo.apublic.utils;

import android.graphics.Rect;

public class LayoutConfig {

    public int columns = 3;
    public Rect bounds = new Rect();
}
