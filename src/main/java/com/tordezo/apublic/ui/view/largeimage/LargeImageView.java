/*
 * Keeps one subsampled bitmap of the whole image and, when zoomed in, a sharper bitmap of only the
 * visible region, both drawn through the same scale and offsets. setImage opens a region decoder
 * and decodes the preview; fitToView and clampOffset set the scale and offsets when the image or
 * the view size changes. Touches feed a scale detector and a gesture detector that change the
 * scale and offsets; the detail is dropped when a touch starts and asked for again when it ends.
 * decodeVisiblePart decodes on a shared executor, and a generation counter lets only the newest
 * request be shown.
 */
package com.tordezo.apublic.ui.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.tordezo.apublic.ui.view.largeimage.source.FileDescriptorSource;
import com.tordezo.apublic.utils.ThreadPools;

import java.io.IOException;

/**
 * Shows an image too large to decode whole: it is fitted to the view from a subsampled copy, can
 * be zoomed (pinch, double tap) and moved, and the visible part is decoded sharp once a gesture
 * ends. A single tap is reported to the click listener.
 */
public class LargeImageView extends View {
    /**
     * Longest side of the subsampled copy that covers the whole image.
     */
    private static final int MAX_PREVIEW_SIZE = 2048;
    /**
     * The limit is four times the larger of the fit scale and 1:1, so an image smaller than the
     * view can still be enlarged fourfold past its fit.
     */
    private static final float MAX_ZOOM = 4f;

    private BitmapRegionDecoder decoder;
    private int imageWidth, imageHeight;
    private Bitmap preview;
    private Bitmap detail;
    private final Rect detailRect = new Rect();
    /**
     * View pixels per image pixel, and where the image's top-left corner lies in the view.
     */
    private float scale;
    private float offsetX, offsetY;
    /**
     * Bumped by setImage and by each detail request; a finished decode is shown only if no newer
     * bump has happened since.
     */
    private int decodeGeneration;

    /**
     * Filtering smooths the preview when it is stretched well past its pixel size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new one, so subtracting
                // them moves the image along with the finger.
                offsetX -= distanceX;
                offsetY -= distanceY;
                clampOffset();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float fit = getFitScale();
                // Zoomed in beyond fit (allowing 1% slack), the factor fit / scale returns to fit;
                // otherwise the image doubles around the tap, within zoomBy's limits.
                zoomBy(scale > fit * 1.01f ? fit / scale : 2f, e.getX(), e.getY());
                decodeVisiblePart();
                return true;
            }
        });
    }

    public void setImage(FileDescriptorSource source) {
        // Invalidates any detail decode still running for the previous image.
        decodeGeneration++;
        preview = null;
        detail = null;
        decoder = null;
        imageWidth = imageHeight = 0;
        try {
            decoder = source.createRegionDecoder();
            imageWidth = decoder.getWidth();
            imageHeight = decoder.getHeight();
            int sample = 1;
            // Powers of two, as region decoding uses; e.g. for 6000x4000 the sample goes 1, 2
            // (3000), then 4 (1500), giving a 1500x1000 preview.
            while (Math.max(imageWidth, imageHeight) / sample > MAX_PREVIEW_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            preview = decoder.decodeRegion(new Rect(0, 0, imageWidth, imageHeight), options);
        } catch (IOException e) {
            Log.e("LargeImageView", "cannot open image", e);
        }
        fitToView();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    private float getFitScale() {
        // Returns 1 until both the image and the view have a size, which avoids dividing by zero.
        if (imageWidth == 0 || imageHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    private void fitToView() {
        scale = getFitScale();
        // Centres the image; e.g. a 4000x3000 image in a 1000x1000 view gets scale 0.25 and a
        // 1000x750 size, so offsetY = 125.
        offsetX = (getWidth() - imageWidth * scale) / 2;
        offsetY = (getHeight() - imageHeight * scale) / 2;
        // After a refit the detail is dropped; only a new request brings one back.
        detail = null;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float fit = getFitScale();
        // Keeps the scale between fit and the MAX_ZOOM limit, then works out the factor that was
        // actually applied.
        float newScale = Math.max(fit, Math.min(scale * factor, Math.max(fit, 1f) * MAX_ZOOM));
        factor = newScale / scale;
        // Keeps the image point under the focus fixed: focus 500, offset 100 and factor 2 give 500
        // - 400 * 2 = -300.
        offsetX = focusX - (focusX - offsetX) * factor;
        offsetY = focusY - (focusY - offsetY) * factor;
        scale = newScale;
        clampOffset();
        invalidate();
    }

    /**
     * A smaller image than the view stays centred; a larger one keeps the view covered.
     */
    private void clampOffset() {
        float width = imageWidth * scale;
        float height = imageHeight * scale;
        // An image wider than the view keeps its offset between (view - image) and 0, so no gap
        // shows at either edge; e.g. 2000 wide in a 1000 view allows -1000 to 0.
        offsetX = width <= getWidth() ? (getWidth() - width) / 2 : Math.max(getWidth() - width, Math.min(offsetX, 0));
        offsetY = height <= getHeight() ? (getHeight() - height) / 2 : Math.max(getHeight() - height, Math.min(offsetY, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (decoder == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Dropped when each touch starts; the ACTION_UP branch asks for a new detail where the
            // gesture ends.
            detail = null;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            decodeVisiblePart();
        }
        return true;
    }

    /**
     * When zoomed past the copy's resolution, decodes the visible part at the needed resolution
     * in the background.
     */
    private void decodeVisiblePart() {
        if (decoder == null || preview == null) {
            return;
        }
        // Sample of the preview, e.g. 6000 / 1500 = 4.
        final int previewSample = Math.max(1, imageWidth / preview.getWidth());
        int sample = 1;
        // The largest power of two that still gives at least one decoded pixel per view pixel;
        // e.g. scale 0.3 stops at 2, since 2 * 2 * 0.3 = 1.2.
        while (sample * 2 * scale <= 1f) {
            sample *= 2;
        }
        // If the preview is already that sharp or sharper, no detail is needed.
        if (sample >= previewSample) {
            return;
        }
        // The view's edges are mapped back to image pixels and rounded outward; intersect clips
        // them to the image and fails when none of the image is visible.
        final Rect visible = new Rect((int) Math.floor(-offsetX / scale), (int) Math.floor(-offsetY / scale),
                (int) Math.ceil((getWidth() - offsetX) / scale), (int) Math.ceil((getHeight() - offsetY) / scale));
        if (!visible.intersect(0, 0, imageWidth, imageHeight)) {
            return;
        }
        final int generation = ++decodeGeneration;
        // Captured so that a later setImage replacing the field does not change the decoder this
        // task uses.
        final BitmapRegionDecoder regionDecoder = decoder;
        final int detailSample = sample;
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = detailSample;
                final Bitmap bitmap;
                // The lock keeps decodes on the executor from using the decoder at the same time;
                // a recycled decoder yields no bitmap.
                synchronized (regionDecoder) {
                    bitmap = regionDecoder.isRecycled() ? null : regionDecoder.decodeRegion(visible, options);
                }
                // The result is applied on the UI thread, and the generation check drops it once
                // setImage or a newer request has bumped the counter.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == decodeGeneration && bitmap != null) {
                            detail = bitmap;
                            detailRect.set(visible);
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (preview == null) {
            return;
        }
        // The preview is stretched over the whole image at the current scale; the detail's image
        // rectangle is mapped the same way, so the two line up.
        RectF dst = new RectF(offsetX, offsetY, offsetX + imageWidth * scale, offsetY + imageHeight * scale);
        canvas.drawBitmap(preview, null, dst, paint);
        if (detail != null) {
            dst.set(offsetX + detailRect.left * scale, offsetY + detailRect.top * scale,
                    offsetX + detailRect.right * scale, offsetY + detailRect.bottom * scale);
            canvas.drawBitmap(detail, null, dst, paint);
        }
    }
}
