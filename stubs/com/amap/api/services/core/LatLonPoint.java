/* Stand-in for the AMap search SDK (com.amap.api:search; its searches are answered by AMap's web service, which
 * cannot be had here):
 * a latitude/longitude in degrees. */
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
