/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * SmoothMoveMarker moves one marker along a line at even speed over the total duration (seconds). Steps
 * run every 50 ms on the main looper; each moves the marker and tells the MoveListener the distance
 * (metres) still to go. getIndex() is the index of the line point the marker last passed. */
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    private static final long STEP_MS = 50;

    public interface MoveListener {
        void move(double distance);
    }

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private Marker marker;
    private List<LatLng> points = new ArrayList<>();
    private double[] cumulative = new double[0];
    private int totalDurationSec = 10;
    private MoveListener moveListener;
    private volatile int index;
    private long startTime;
    private boolean moving;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!moving || marker == null || points.size() < 2) {
                return;
            }
            double total = cumulative[cumulative.length - 1];
            double fraction = Math.min(1, (SystemClock.uptimeMillis() - startTime) / (totalDurationSec * 1000.0));
            double travelled = total * fraction;
            int i = 0;
            while (i < cumulative.length - 2 && cumulative[i + 1] <= travelled) {
                i++;
            }
            double segment = cumulative[i + 1] - cumulative[i];
            double t = segment > 0 ? (travelled - cumulative[i]) / segment : 1;
            LatLng a = points.get(i), b = points.get(i + 1);
            index = fraction >= 1 ? points.size() - 1 : i;
            marker.setPosition(new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t));
            if (moveListener != null) {
                moveListener.move(total - travelled);
            }
            if (fraction < 1) {
                handler.postDelayed(this, STEP_MS);
            } else {
                moving = false;
            }
        }
    };

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker != null) {
            marker.setIcon(descriptor);
        }
    }

    /** The marker is put (or moved) on the first point. */
    public void setPoints(List<LatLng> points) {
        stopMove();
        this.points = new ArrayList<>(points);
        cumulative = new double[this.points.size()];
        for (int i = 1; i < this.points.size(); i++) {
            cumulative[i] = cumulative[i - 1] + distance(this.points.get(i - 1), this.points.get(i));
        }
        index = 0;
        if (this.points.isEmpty()) {
            return;
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(this.points.get(0)).icon(descriptor).anchor(0.5f, 0.5f));
        } else {
            marker.setPosition(this.points.get(0));
        }
    }

    public void setTotalDuration(int seconds) {
        totalDurationSec = seconds;
    }

    /** Starts (or restarts) the move from the first point. */
    public void startSmoothMove() {
        handler.removeCallbacks(step);
        if (marker == null || points.size() < 2) {
            return;
        }
        moving = true;
        startTime = SystemClock.uptimeMillis();
        handler.post(step);
    }

    public void stopMove() {
        moving = false;
        handler.removeCallbacks(step);
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void setRotate(float rotate) {
        if (marker != null) {
            marker.setRotateAngle(rotate);
        }
    }

    public int getIndex() {
        return index;
    }

    public void removeMarker() {
        stopMove();
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private static double distance(LatLng p1, LatLng p2) {
        double lat1 = Math.toRadians(p1.latitude), lat2 = Math.toRadians(p2.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(p2.longitude - p1.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
