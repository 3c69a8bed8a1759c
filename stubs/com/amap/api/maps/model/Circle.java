/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * a circle on the map. contains() is true for points whose great-circle distance from the centre
 * (haversine, mean Earth radius 6371 km) is at most the radius in metres. */
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    /** Made by AMap.addCircle, which holds it in owner. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean contains(LatLng point) {
        if (center == null || point == null) {
            return false;
        }
        double lat1 = Math.toRadians(center.latitude), lat2 = Math.toRadians(point.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(point.longitude - center.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double distance = 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
        return distance <= radius;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
