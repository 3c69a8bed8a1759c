/* Stand-in for WxImageDragger of the liyi image-viewer library (com.liyi.viewer, not served), written from the
 * app's callers: drags the shown image like WeChat does; pulled down it follows the finger, shrinks and fades the
 * background, and far enough down it closes the viewer. */
package com.liyi.viewer.dragger;

import android.graphics.drawable.Drawable;
import android.view.View;

public class WxImageDragger {
    /** Part of the viewer's height the image must be pulled down to close it. */
    private static final float CLOSE_FRACTION = 0.15f;
    private Drawable background;

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Moves the image by the finger's travel since the drag began. */
    public void onDrag(View image, float dx, float dy, int height) {
        float fraction = Math.max(0f, Math.min(1f, dy / height));
        float scale = 1f - fraction * 0.5f;
        image.setTranslationX(dx);
        image.setTranslationY(dy);
        image.setScaleX(scale);
        image.setScaleY(scale);
        if (background != null) {
            background.setAlpha((int) (255 * (1f - fraction)));
        }
    }

    /** Returns true when the viewer should close; otherwise the image springs back. */
    public boolean onRelease(View image, float dy, int height) {
        if (dy > height * CLOSE_FRACTION) {
            return true;
        }
        image.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
        if (background != null) {
            background.setAlpha(255);
        }
        return false;
    }
}
