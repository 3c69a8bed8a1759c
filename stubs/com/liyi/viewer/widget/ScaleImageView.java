/* Stand-in for ScaleImageView of the liyi image-viewer library (com.liyi.viewer, not served), written from the
 * app's callers: a full-screen viewer over the page; start() opens it from the thumbnail given by the ViewData,
 * cancel() shrinks the image back to the thumbnail and hides it. It shows a zoomable PhotoView and a progress
 * circle until the image has loaded. */
package com.liyi.viewer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.dragger.WxImageDragger;

public class ScaleImageView extends FrameLayout {
    private static final int DRAG_TYPE_WX = 2;
    private static final long DURATION = 300;

    private final PhotoView imageView;
    private final ProgressBar progressView;
    private final int touchSlop;
    private ViewData viewData;
    private WxImageDragger dragger;
    private View.OnClickListener onViewClickListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        imageView = new PhotoView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickListener != null) {
                    onViewClickListener.onClick(v);
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Size of the image area when fully open. */
    public void setDefSize(float width, float height) {
        imageView.setLayoutParams(new LayoutParams((int) width, (int) height, Gravity.CENTER));
    }

    public void hideProgress() {
        progressView.setVisibility(GONE);
    }

    public void removeProgressView() {
        removeView(progressView);
    }

    public void setImageDraggerType(int type) {
        if (type == DRAG_TYPE_WX) {
            dragger = new WxImageDragger();
            Drawable background = getBackground();
            dragger.setBackground(background != null ? background.mutate() : null);
        } else {
            dragger = null;
        }
    }

    public void setOnViewClickListener(View.OnClickListener listener) {
        this.onViewClickListener = listener;
    }

    public void setViewData(ViewData viewData) {
        this.viewData = viewData;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Opens the viewer, growing the image from the thumbnail to the full view. */
    public void start() {
        if (progressView.getParent() == null) {
            addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressView.setVisibility(VISIBLE);
        if (getBackground() != null) {
            getBackground().setAlpha(255);
        }
        imageView.animate().cancel();
        resetImage();
        setVisibility(VISIBLE);
        // The sizes are known once the now-visible viewer has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                if (viewData == null) {
                    return;
                }
                moveImageToTarget();
                imageView.animate().translationX(0).translationY(0).scaleX(1).scaleY(1)
                        .setDuration(DURATION).start();
            }
        });
    }

    /** Closes the viewer, shrinking the image back onto the thumbnail. */
    public void cancel() {
        imageView.animate().cancel();
        if (viewData == null) {
            setVisibility(GONE);
            return;
        }
        float[] target = targetTransform();
        imageView.animate().scaleX(target[0]).scaleY(target[0]).translationX(target[1]).translationY(target[2])
                .setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                        resetImage();
                    }
                }).start();
    }

    private void resetImage() {
        imageView.setScaleX(1);
        imageView.setScaleY(1);
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
    }

    private void moveImageToTarget() {
        float[] target = targetTransform();
        imageView.setScaleX(target[0]);
        imageView.setScaleY(target[0]);
        imageView.setTranslationX(target[1]);
        imageView.setTranslationY(target[2]);
    }

    /** Scale and x/y translation that lay the shown image over the thumbnail (the scale pivots on the centre). */
    private float[] targetTransform() {
        float width = imageView.getWidth();
        float height = imageView.getHeight();
        if (width == 0 || height == 0) {
            return new float[]{1, 0, 0};
        }
        // The part of the view the image fills (it is fitted in the centre), if its size is known.
        float shownWidth = width;
        float shownHeight = height;
        if (viewData.getImageWidth() > 0 && viewData.getImageHeight() > 0) {
            float fit = Math.min(width / viewData.getImageWidth(), height / viewData.getImageHeight());
            shownWidth = viewData.getImageWidth() * fit;
            shownHeight = viewData.getImageHeight() * fit;
        }
        float scale = Math.max(viewData.getTargetWidth() / shownWidth, viewData.getTargetHeight() / shownHeight);
        int[] location = new int[2];
        getLocationOnScreen(location);
        float centreX = location[0] + imageView.getLeft() + width / 2f;
        float centreY = location[1] + imageView.getTop() + height / 2f;
        float targetCentreX = viewData.getTargetX() + viewData.getTargetWidth() / 2f;
        float targetCentreY = viewData.getTargetY() + viewData.getTargetHeight() / 2f;
        return new float[]{scale, targetCentreX - centreX, targetCentreY - centreY};
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // A downward pull of the unzoomed image starts a drag.
                if (dragger != null && ev.getPointerCount() == 1 && imageView.getScaleX() <= 1f
                        && dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragger.onDrag(imageView, dx, dy, getHeight());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (dragger.onRelease(imageView, dy, getHeight())) {
                    cancel();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
