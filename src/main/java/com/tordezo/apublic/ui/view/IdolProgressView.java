/*
 * Animates a loading icon by splitting one bitmap into four quadrants and drawing each with its
 * own alpha, so brightness runs around the quadrants in a repeating wave. A 2-second linear
 * animator drives progress from 0 to 200 and restarts itself on end unless cancelled; every update
 * redraws. Attaching to a window or becoming visible starts the loop, and detaching or hiding
 * stops it and resets progress. Source quadrants come from the bitmap once in init, destination
 * quadrants from the measured size, and onDraw maps each source onto its destination.
 */
package com.tordezo.apublic.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tordezo.apublic.R;

public class IdolProgressView extends View {
    private Rect srcTopLeft, srcTopRight, srcBottomLeft, srcBottomRight;
    private Rect dstTopLeft, dstTopRight, dstBottomLeft, dstBottomRight;
    private Paint paint = new Paint();
    private Bitmap bitmap;
    private float progress;
    private AnimatorSet animatorSet;

    public IdolProgressView(Context context) {
        super(context);
        init();
    }

    public IdolProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IdolProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        progress = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_home);
        // Integer halves: for an odd bitmap size the right and bottom quadrants get the extra
        // pixel.
        srcTopLeft = new Rect(0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        srcTopRight = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
        srcBottomLeft = new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap
                .getHeight());
        srcBottomRight = new Rect(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth
                (), bitmap.getHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        int preV = getVisibility();
        super.setVisibility(visibility);
        // Only a real change of visibility starts or stops the loop, so repeated calls with the
        // same value leave a running animation alone.
        if (visibility != preV) {
            if (visibility == VISIBLE) {
                startLoopAnimation();
            } else if (visibility == GONE || visibility == INVISIBLE) {
                stopAnimation();
            }
        }
    }

    private void startAnimation() {
        startLoopAnimation();
    }

    private void stopAnimation() {
        progress = 0;
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    private void startLoopAnimation() {
        // A set that exists but is no longer running is simply replaced by the new one below.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 200);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Each set gets its own listener and flag; Animator.cancel reports onAnimationCancel
            // before onAnimationEnd, so the flag stops a cancelled set from starting the next
            // loop.
            boolean cancel = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancel = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancel) {
                    // Restarting from onAnimationEnd builds a fresh set, which is what keeps the
                    // animation looping until it is cancelled.
                    startLoopAnimation();
                }
            }
        });
        animatorSet.start();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The first measure creates the destination quadrants; every pass updates them.
        if (dstTopLeft == null) {
            dstTopLeft = new Rect();
            dstTopRight = new Rect();
            dstBottomLeft = new Rect();
            dstBottomRight = new Rect();
        }
        // Each destination is a quarter of the view, so the four bitmap pieces together are scaled
        // to the full measured size.
        dstTopLeft.set(0, 0, width / 2, height / 2);
        dstTopRight.set(width / 2, 0, width, height / 2);
        dstBottomLeft.set(0, height / 2, width / 2, height);
        dstBottomRight.set(width / 2, height / 2, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAlpha(computeAlpha(0));
        canvas.drawBitmap(bitmap, srcTopLeft, dstTopLeft, paint);

        paint.setAlpha(computeAlpha(1));
        canvas.drawBitmap(bitmap, srcTopRight, dstTopRight, paint);

        paint.setAlpha(computeAlpha(2));
        canvas.drawBitmap(bitmap, srcBottomLeft, dstBottomLeft, paint);

        paint.setAlpha(computeAlpha(3));
        canvas.drawBitmap(bitmap, srcBottomRight, dstBottomRight, paint);
    }

    private int computeAlpha(int pos) {
        // Offsets each quadrant by 25 along the 0..200 cycle; values above 200 wrap and values in
        // 101..200 fold back, giving a triangle wave. At progress 90, quadrant 0 gives 90 and
        // alpha 180; quadrant 3 gives 165, folded to 35, alpha 70.
        int alpha = (int) (progress + pos * 25);
        if (alpha > 200) {
            alpha -= 200;
        } else if (alpha > 100) {
            alpha = 200 - alpha;
        }
        //limit [30, 100]
        if (alpha < 30) {
            alpha = 30;
        }
        // Doubling maps the 30..100 range to a paint alpha of 60..200.
        return alpha * 2;
    }
}
