/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * a marker on the map; it keeps what it is given, and remove() takes it off its map. */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;
    private final float anchorU, anchorV;
    private float rotateAngle;
    private final boolean draggable;
    private boolean visible;
    private boolean flat;

    /** Made by the map (AMap.addMarker, SmoothMoveMarker), which holds it in owner. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotateAngle = options.rotateAngle;
        draggable = options.draggable;
        visible = options.visible;
        flat = options.flat;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    public boolean isRemoved() {
        synchronized (owner) {
            return !owner.contains(this);
        }
    }
}
