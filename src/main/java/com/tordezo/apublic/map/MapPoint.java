/*
 * Mutable route point; the constructor takes latitude before longitude, unlike the order of the
 * fields.
 */
package com.tordezo.apublic.map;

/**
 * 地图点
 */
public class MapPoint {
    public double longitude;
    public double latitude;
    public float bearing;

    public MapPoint(double latitude, double longitude, float bearing) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.bearing = bearing;
    }
}
