/*
 * Loads a native library for the native getTarget call on a bitmap and two Rects, and computes the
 * intersection over union of two rectangles.
 */
package com.utility;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FollowUtil {

    public static native int getTarget(Bitmap image, int width, int height, Rect old_rect,Rect new_rect);

    /**
     * 计算IoU值
     */
    public static float iou(Rect src, Rect dst) {
        float srcArea = src.width() * src.height();
        float dstArea = dst.width() * dst.height();

        // A negative w or h means the rectangles don't overlap; e.g. two 10x10 boxes offset by 5
        // horizontally give inner area 50, union 150 and IoU 1/3.
        float w = Math.min(dst.right,src.right) - Math.max(src.left, dst.left);
        float h = Math.min(dst.bottom, src.bottom) - Math.max(src.top, dst.top);

        if (w < 0 || h < 0) {
            return 0;
        }

        float innerArea = w * h;
        float iou = innerArea / (srcArea + dstArea - innerArea);
        return iou;
    }

    static {
        System.loadLibrary("tordezo_target");
    }
}
