/* Stand-in for ViewData of the liyi image-viewer library (com.liyi.viewer, not served), written from the app's
 * callers: where the tapped thumbnail is on screen (the viewer opens from and closes to it) and the size of the
 * image shown. */
package com.liyi.viewer;

public class ViewData {
    private float targetX;
    private float targetY;
    private float targetWidth;
    private float targetHeight;
    private float imageWidth;
    private float imageHeight;

    public float getTargetX() {
        return targetX;
    }

    public void setTargetX(float targetX) {
        this.targetX = targetX;
    }

    public float getTargetY() {
        return targetY;
    }

    public void setTargetY(float targetY) {
        this.targetY = targetY;
    }

    public float getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(float targetWidth) {
        this.targetWidth = targetWidth;
    }

    public float getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(float targetHeight) {
        this.targetHeight = targetHeight;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }
}
