/*
 * A solid-color bar: the constructor makes a plain View with the color as its background and keeps
 * a Position, BOTTOM by default. A zero height or width means the size passed in is used.
 */
package com.shizhefei.view.indicator.position;

import android.content.Context;
import android.view.View;

public class LineItem implements IndicatorItem {
    protected View view;

    protected int color;

    protected int width;

    protected int height;

    protected Position position;

    public LineItem(Context context, int color, int height) {
        this(context, color, height, Position.BOTTOM);
    }

    public LineItem(Context context, int color, int height, Position position) {
        super();
        view = new View(context);
        this.color = color;
        view.setBackgroundColor(color);
        this.height = height;
        this.position = position;
    }

    @Override
    public int getHeight(int itemHeight) {
        // e.g. height 0 with itemHeight 40 returns 40; height 4 returns 4.
        if (height == 0) {
            return itemHeight;
        } else {
            return height;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getWidth(int width) {
        // width stays 0 until setWidth is called, so by default the line spans the given width.
        if (this.width == 0) {
            return width;
        } else {
            return this.width;
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
