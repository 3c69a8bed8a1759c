/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * calShortestDistancePoint finds the point of a polyline nearest to a given point: it projects the point
 * onto every segment (locally flat metres: longitude scaled by cos(latitude)) and returns the index of the
 * nearest segment's first point with the foot of the perpendicular on that segment. */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /** null for an empty line or a null point; a one-point line gives (0, that point). */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty() || point == null) {
            return null;
        }
        if (points.size() == 1) {
            return new Pair<>(0, points.get(0));
        }
        double kx = Math.cos(Math.toRadians(point.latitude));
        int bestIndex = 0;
        LatLng best = points.get(0);
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double ax = a.longitude * kx, ay = a.latitude, bx = b.longitude * kx, by = b.latitude;
            double px = point.longitude * kx, py = point.latitude;
            double dx = bx - ax, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
            double fx = ax + t * dx, fy = ay + t * dy;
            double dist = (px - fx) * (px - fx) + (py - fy) * (py - fy);
            if (dist < bestDist) {
                bestDist = dist;
                bestIndex = i;
                best = t == 0 ? a : t == 1 ? b : new LatLng(fy, fx / kx);
            }
        }
        return new Pair<>(bestIndex, best);
    }
}
