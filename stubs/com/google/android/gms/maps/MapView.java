/* Stand-in for Google Maps (com.google.android.gms:play-services-maps; it needs the Google Play services app,
 * which a JVM does not have, and under Robolectric getMapAsync never calls back), so the app's map host is a
 * plain stand-in: views that keep the markers, lines and camera they are given, with the real coordinate
 * math the callers use):
 * the map view, a FrameLayout that holds its GoogleMap, gives it to getMapAsync callbacks (posted to the main
 * looper) and hands touches to it. The lifecycle calls only track the state; there is no engine to start. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    /** Run hook: true between onResume and onPause. */
    public boolean isResumed() {
        return resumed && !destroyed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !destroyed && map.onTouch(event);
    }
}
