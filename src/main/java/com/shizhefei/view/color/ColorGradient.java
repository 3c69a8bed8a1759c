/*
 * Blends linearly between two ARGB colors over count steps: the constructor splits both colors
 * into channel arrays, and getColor mixes each channel for a step position.
 */
package com.shizhefei.view.color;

import android.graphics.Color;

/**
 * 根据颜色渐变值值获取新颜色
 * 
 */
public class ColorGradient {

    private int startColor;

    private int endColor;

    private int[] startArgb;

    private int[] endArgb;

    /**
     * 渐变的总步数
     */
    private int count;

    public ColorGradient(int startColor, int endColor, int count) {
        super();
        this.startColor = startColor;
        this.endColor = endColor;
        this.count = count;
        this.startArgb = toArgb(startColor);
        this.endArgb = toArgb(endColor);
    }

    public int getColor(int position) {
        int[] temps = new int[4];
        for (int i = 0; i < endArgb.length; i++) {
            // Each channel moves position/count of the way from start to end and is truncated;
            // e.g. red 0 to 200 with count 100 gives 100 at position 50.
            temps[i] = (int) (startArgb[i] + (endArgb[i] - startArgb[i]) * 1.0 / count * position);
        }
        return Color.argb(temps[0], temps[1], temps[2], temps[3]);
    }

    private int[] toArgb(int startColor) {
        return new int[] { Color.alpha(startColor), Color.red(startColor), Color.green(startColor), Color.blue(startColor) };
    }

}
