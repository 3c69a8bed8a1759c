/*
 * Describes a view placed with an indicator: it computes its own size from an item's width and
 * height, reports its Position and follows page scrolling.
 */
package com.shizhefei.view.indicator.position;

import android.view.View;

public interface IndicatorItem {
    public int getHeight(int itemHeight);

    public int getWidth(int itemWidth);

    public View getView();

    public Position getPosition();

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    public enum Position {
        TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT, CENTENT, CENTENT_BACKGROUND
    }

}
