/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * isAMapDataAvailable tells whether AMap has map data (GCJ-02 coordinates) for a WGS-84 point, i.e. whether
 * it lies in China; like the common public rule this is a bounding box (longitude 72.004..137.8347,
 * latitude 0.8293..55.8271), so points just across the border count as inside. */
package com.amap.api.maps;

public class CoordinateConverter {

    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
