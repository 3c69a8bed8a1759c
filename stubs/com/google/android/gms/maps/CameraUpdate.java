/* Stand-in for Google Maps (com.google.android.gms:play-services-maps; it needs the Google Play services app,
 * which a JVM does not have, and under Robolectric getMapAsync never calls back), so the app's map host is a
 * plain stand-in: views that keep the markers, lines and camera they are given, with the real coordinate
 * math the callers use):
 * a camera move, worked out against the map's camera and view size when it is applied. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition camera, int viewWidth, int viewHeight);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
