/* Stand-in for Google Maps (com.google.android.gms:play-services-maps; it needs the Google Play services app,
 * which a JVM does not have, and under Robolectric getMapAsync never calls back), so the app's map host is a
 * plain stand-in: views that keep the markers, lines and camera they are given, with the real coordinate
 * math the callers use):
 * told when a MapView's GoogleMap is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
