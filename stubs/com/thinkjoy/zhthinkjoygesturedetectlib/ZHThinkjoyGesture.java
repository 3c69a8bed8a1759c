/* Stand-in for the ThinkJoy hand-gesture SDK (proprietary, native libgesture.so, not served): the detector.
 * No recogniser can be had, so this one finds the gestures a run hands it: a test (or a start command) puts
 * a hand "in front of the camera" with showGesture(type, box) and takes it away with clearGestures(); each
 * gestureDetect call on a well-formed NV21 frame then reports every hand shown, its box clipped to the frame.
 * With no hand shown it finds nothing. */
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ZHThinkjoyGesture {

    private static ZHThinkjoyGesture instance;

    private final List<int[]> shown = new ArrayList<>();
    private boolean initialized;

    public static synchronized ZHThinkjoyGesture getInstance() {
        if (instance == null) {
            instance = new ZHThinkjoyGesture();
        }
        return instance;
    }

    /** Readies the detector; 0 = ok. */
    public int init() {
        initialized = true;
        return 0;
    }

    /**
     * Detects gestures in an NV21 frame of width x height and appends them to out. flag is the SDK's
     * detection option and changes nothing here. Returns the number found, or -1 before init() or for a
     * frame buffer too small for its size.
     */
    public int gestureDetect(byte[] nv21, int flag, int width, int height, List<GestureInfo> out) {
        if (!initialized || nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return -1;
        }
        int found = 0;
        synchronized (shown) {
            for (int[] g : shown) {
                Rect box = new Rect(g[1], g[2], g[3], g[4]);
                if (!box.intersect(0, 0, width, height)) {
                    continue;
                }
                GestureInfo info = new GestureInfo();
                info.type = g[0];
                info.gestureRectangle[0].set(box.left, box.top);
                info.gestureRectangle[1].set(box.right, box.bottom);
                out.add(info);
                found++;
            }
        }
        return found;
    }

    /** Run hook: a hand making gesture `type` is in view at box (frame pixels) until clearGestures(). */
    public void showGesture(int type, Rect box) {
        synchronized (shown) {
            shown.add(new int[]{type, box.left, box.top, box.right, box.bottom});
        }
    }

    /** Run hook: no hand in view any more. */
    public void clearGestures() {
        synchronized (shown) {
            shown.clear();
        }
    }
}
