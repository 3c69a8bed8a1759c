/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * screen pixels <-> latitude/longitude for the map's current camera and view size: Web Mercator with
 * 256-px tiles, the camera target at the view centre, turned by the camera bearing (tilt is not modelled). */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = point.x - width / 2.0, dy = point.y - height / 2.0;
        double b = Math.toRadians(camera.bearing);
        double wx = dx * Math.cos(b) - dy * Math.sin(b);
        double wy = dx * Math.sin(b) + dy * Math.cos(b);
        double cx = worldX(camera.target.longitude, camera.zoom), cy = worldY(camera.target.latitude, camera.zoom);
        return new LatLng(latitude(cy + wy, camera.zoom), longitude(cx + wx, camera.zoom));
    }

    public Point toScreenLocation(LatLng latLng) {
        double wx = worldX(latLng.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double wy = worldY(latLng.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        double b = Math.toRadians(camera.bearing);
        double dx = wx * Math.cos(b) + wy * Math.sin(b);
        double dy = -wx * Math.sin(b) + wy * Math.cos(b);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double latitude, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double x, double zoom) {
        return x / worldSize(zoom) * 360 - 180;
    }

    static double latitude(double y, double zoom) {
        double n = Math.PI - 2 * Math.PI * y / worldSize(zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
