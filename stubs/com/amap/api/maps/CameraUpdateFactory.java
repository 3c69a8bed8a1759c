/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * camera moves. newLatLngBounds picks the largest zoom at which the box, plus padding px on every side,
 * fits the view (Web Mercator); before the view has a size it only centres on the box. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int w, int h) {
                return position;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int w, int h) {
                return new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int w, int h) {
                double x0 = Projection.worldX(bounds.southwest.longitude, 0), x1 = Projection.worldX(bounds.northeast.longitude, 0);
                double y0 = Projection.worldY(bounds.northeast.latitude, 0), y1 = Projection.worldY(bounds.southwest.latitude, 0);
                LatLng center = new LatLng(Projection.latitude((y0 + y1) / 2, 0), Projection.longitude((x0 + x1) / 2, 0));
                float zoom = camera.zoom;
                int availW = w - 2 * padding, availH = h - 2 * padding;
                if (availW > 0 && availH > 0) {
                    // sizes at zoom 0 grow by 2^zoom
                    double zx = x1 > x0 ? Math.log(availW / (x1 - x0)) / Math.log(2) : AMap.MAX_ZOOM;
                    double zy = y1 > y0 ? Math.log(availH / (y1 - y0)) / Math.log(2) : AMap.MAX_ZOOM;
                    zoom = (float) Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, Math.min(zx, zy)));
                }
                return new CameraPosition(center, zoom, 0, 0);
            }
        });
    }
}
