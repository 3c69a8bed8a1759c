/* Stand-in for ImageViewerUtil of the liyi image-viewer library (com.liyi.viewer, not served), written from the
 * app's callers. */
package com.liyi.viewer;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ImageViewerUtil {

    /** Screen width and height in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
