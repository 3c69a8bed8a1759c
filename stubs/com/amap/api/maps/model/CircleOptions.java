/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * the centre, radius (metres) and look of a new circle. */
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int strokeColor = 0xff000000;
    int fillColor;
    float strokeWidth = 10;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
