/* Stand-in for the AMap 3D map SDK (com.amap.api:3dmap; its map engine is a native renderer that loads on no JVM,
 * so the app's map host is a plain stand-in: views that keep the markers, lines and camera they are given,
 * with the real coordinate math the callers use):
 * the map view, a FrameLayout that holds its AMap (getMap()) and hands touches to it. The lifecycle calls
 * only track the state; there is no engine to start or stop. */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final AMap map;
    private boolean resumed;
    private boolean destroyed;

    public TextureMapView(Context context) {
        super(context);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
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
