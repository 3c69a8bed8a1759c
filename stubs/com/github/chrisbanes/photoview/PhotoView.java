/* Stand-in for PhotoView of the PhotoView library (com.github.chrisbanes.photoview, not served), written from
 * the app's callers: an image view that zooms with a pinch or a double tap and pans while zoomed; taps still
 * reach its click listener. */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getScaleX() > 1f ? 1f : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScaleX() <= 1f) {
                    return false;
                }
                setTranslationX(clamp(getTranslationX() - distanceX, getWidth()));
                setTranslationY(clamp(getTranslationY() - distanceY, getHeight()));
                return true;
            }
        });
    }

    private void zoomTo(float scale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(clamp(getTranslationX(), getWidth()));
        setTranslationY(clamp(getTranslationY(), getHeight()));
    }

    /** Keeps the zoomed image covering the view: it may move by half of what the zoom added. */
    private float clamp(float translation, int size) {
        float limit = size * (getScaleX() - 1f) / 2f;
        return Math.max(-limit, Math.min(limit, translation));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gestures are measured in the parent's coordinates, which do not move with the zoom.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        scaleDetector.onTouchEvent(parentEvent);
        boolean handled = gestureDetector.onTouchEvent(parentEvent);
        parentEvent.recycle();
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
            // A pinch is not a tap.
            cancelPendingInputEvents();
            return true;
        }
        if (getScaleX() > 1f && getParent() != null) {
            // While zoomed, the image pans instead of the pager flipping.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event) || handled;
    }
}
