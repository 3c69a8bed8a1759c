/* Stand-in for Google Maps (com.google.android.gms:play-services-maps; it needs the Google Play services app,
 * which a JVM does not have, and under Robolectric getMapAsync never calls back), so the app's map host is a
 * plain stand-in: views that keep the markers, lines and camera they are given, with the real coordinate
 * math the callers use):
 * the map object a MapView hands to getMapAsync. It keeps the markers, lines and circles added to it
 * (getMarkers() etc. let a run read them), the camera (moves apply at once; animateCamera does not animate)
 * and the map type, and it turns touches on its view into the listener calls: a tap on a marker is a marker
 * click, a tap elsewhere a map click at that point, a press on a draggable marker then a move drags it,
 * any other move pans the camera. Nothing is drawn. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    /** Size of the touch target of a marker without a bitmap icon, px. */
    private static final int DEFAULT_ICON_SIZE = 48;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    // the whole world, centred on 0/0
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerDragListener markerDragListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    private float downX, downY;
    private float lastX, lastY;
    private boolean moved;
    private Marker pressedMarker;
    private boolean dragging;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        synchronized (markers) {
            markers.add(marker);
        }
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        synchronized (polylines) {
            polylines.add(polyline);
        }
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        synchronized (circles) {
            circles.add(circle);
        }
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(camera, view.getWidth(), view.getHeight());
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Run hook: the markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    /** Run hook: the lines now on the map. */
    public List<Polyline> getPolylines() {
        synchronized (polylines) {
            return new ArrayList<>(polylines);
        }
    }

    /** Run hook: the circles now on the map. */
    public List<Circle> getCircles() {
        synchronized (circles) {
            return new ArrayList<>(circles);
        }
    }

    boolean onTouch(MotionEvent event) {
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                dragging = false;
                pressedMarker = markerAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    return true;
                }
                if (pressedMarker != null && pressedMarker.isDraggable()) {
                    if (!dragging) {
                        dragging = true;
                        pressedMarker.setPosition(getProjection().fromScreenLocation(point(event)));
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragStart(pressedMarker);
                        }
                    } else {
                        pressedMarker.setPosition(getProjection().fromScreenLocation(point(event)));
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDrag(pressedMarker);
                        }
                    }
                } else {
                    // pan: the point under the last touch follows the finger
                    Projection projection = getProjection();
                    LatLng from = projection.fromScreenLocation(new Point((int) (moved ? lastX : downX), (int) (moved ? lastY : downY)));
                    LatLng to = projection.fromScreenLocation(point(event));
                    camera = new CameraPosition(new LatLng(camera.target.latitude + from.latitude - to.latitude,
                            camera.target.longitude + from.longitude - to.longitude), camera.zoom, camera.tilt, camera.bearing);
                }
                moved = true;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDragEnd(pressedMarker);
                    }
                } else if (!moved) {
                    if (pressedMarker != null) {
                        if (markerClickListener != null) {
                            markerClickListener.onMarkerClick(pressedMarker);
                        }
                    } else if (mapClickListener != null) {
                        mapClickListener.onMapClick(getProjection().fromScreenLocation(point(event)));
                    }
                }
                pressedMarker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedMarker = null;
                dragging = false;
                return true;
        }
        return false;
    }

    private static Point point(MotionEvent event) {
        return new Point((int) event.getX(), (int) event.getY());
    }

    /** The visible marker whose icon covers (x, y), the highest zIndex first. */
    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker m : getMarkers()) {
            if (!m.isVisible() || m.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(m.getPosition());
            Bitmap icon = m.getIcon() != null ? m.getIcon().getBitmap() : null;
            int w = icon != null && icon.getWidth() > 0 ? icon.getWidth() : DEFAULT_ICON_SIZE;
            int h = icon != null && icon.getHeight() > 0 ? icon.getHeight() : DEFAULT_ICON_SIZE;
            float left = p.x - m.getAnchorU() * w, top = p.y - m.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h && (hit == null || m.getZIndex() >= hit.getZIndex())) {
                hit = m;
            }
        }
        return hit;
    }
}
