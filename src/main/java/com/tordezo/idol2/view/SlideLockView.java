/*
 * Slide-to-unlock control on a text view: a round lock bitmap that must be dragged from the left
 * end to the right end quickly enough to unlock. The constructor reads the bitmap, the unlocked
 * background and the radius from styled attributes, then scales the bitmap. onTouchEvent moves
 * offset and decides unlocked; on lift it fires UnlockListener and starts a return animation.
 * onDraw places the bitmap at offset and swaps the background when unlocked changes. TouchListener
 * hears every press and lift, whether or not the lock was grabbed.
 */
package com.tordezo.idol2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.tordezo.idol2.R;

/**
 * @Description 解锁的布局
 */

public class SlideLockView extends AppCompatTextView {

    private int lockDrawableRes;
    private int lockBgRes;
    private int lockRadius;
    private Paint paint;
    private Bitmap lockBitmap;
    private int height;
    /**
     * Left x of the lock bitmap; the lock's centre is offset + lockRadius, which isInsideLock
     * relies on.
     */
    private float offset;
    private boolean dragging = false;
    /**
     * Background state last applied by onDraw. It is compared with unlocked so the background is
     * replaced only when the state flips, not on every frame.
     */
    private boolean lastBgUnlocked = false;
    private boolean unlocked = false;

    public SlideLockView(Context context) {
        this(context, null);
    }

    public SlideLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int width;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    public SlideLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideLockView, defStyleAttr, 0);
        lockDrawableRes = typedArray.getResourceId(R.styleable.SlideLockView_lock_drawable, -1);
        lockBgRes = typedArray.getResourceId(R.styleable.SlideLockView_lock_bg, -1);
        // Without the attribute the radius is 1 px. lock_bg is optional, with -1 meaning the white
        // background is kept, but lock_drawable is required.
        lockRadius = typedArray.getDimensionPixelOffset(R.styleable.SlideLockView_lock_radius, 1);
        typedArray.recycle();
        if (lockDrawableRes == -1) {
            throw new RuntimeException("未设置滑动解锁图片");
        }
        initLock(context);
    }

    private void initLock(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        lockBitmap = BitmapFactory.decodeResource(context.getResources(), lockDrawableRes);
        //  适配解锁大小
        float radiusWidth = lockRadius * 2;
        // The scale comes from the bitmap's height, which becomes lockRadius * 2: a 120 px
        // original with lockRadius 30 gives scale 0.5 and a 60 px bitmap. The cropped source is a
        // square whose side is the original height.
        int oriWidth = lockBitmap.getHeight();
        float scale = radiusWidth * 1.0f / oriWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        lockBitmap = Bitmap.createBitmap(lockBitmap, 0, 0, oriWidth, oriWidth, matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lock's left edge ranges over 0 to getWidth - 2 * lockRadius. Drawing clamps offset
        // into that range and centres the lock vertically.
        int width = getWidth() - lockRadius * 2;
        if (offset < 0) {
            canvas.drawBitmap(lockBitmap, 0, height / 2 - lockRadius, paint);
        } else if (offset > width) {
            canvas.drawBitmap(lockBitmap, width, height / 2 - lockRadius, paint);
        } else {
            canvas.drawBitmap(lockBitmap, offset, height / 2 - lockRadius, paint);
        }

        if (unlocked != lastBgUnlocked) {
            if (unlocked) {
                if (lockBgRes != -1) {
                    setBackgroundResource(lockBgRes);
                }
            } else {
                setBackgroundResource(R.drawable.shape_slide_lock_whilte);
            }
            lastBgUnlocked = unlocked;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - lockRadius * 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press time starts the unlock timer. A running return animation is cancelled
                // so it cannot overwrite the offset this drag sets.
                touchDownTime = System.currentTimeMillis();
                if (backAnimator != null) {
                    backAnimator.cancel();
                }
                notifyTouch(true);
                float x = event.getX();
                float y = event.getY();
                if (isInsideLock(x, y)) {
                    // The lock is grabbed only if the press lands inside its current circle; it
                    // then jumps so its centre is under the finger.
                    offset = x - lockRadius;
                    dragging = true;
                    invalidate();
                } else {
                    dragging = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                notifyTouch(false);
                // If unlocked, the lock snaps to the start and the listener fires. animateBack
                // runs in either case: after an unlock it starts from 0, so nothing visibly moves;
                // otherwise the lock slides home over 300 ms.
                if (!dragging) return true;
                if (unlocked) {
                    unlocked = false;
                    dragging = false;
                    offset = 0;
                    invalidate();
                    if (lockListener != null) {
                        lockListener.onUnlocked();
                    }
                }
                animateBack();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return true;
                float moveX = event.getX();
                updateOffset(moveX, width);
                long useTime = System.currentTimeMillis() - touchDownTime;
                // An unlock counts only if the right end is reached within 500 ms of the press.
                // Reaching it at 400 ms sets unlocked; at 600 ms the lock stays locked until a new
                // press. Sliding back short of the end clears unlocked again.
                boolean judgeUnlock = useTime < 500;
                if (offset >= width) {
                    if (!unlocked && judgeUnlock) {
                        unlocked = true;
                    }
                } else {
                    unlocked = false;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                notifyTouch(false);
                if (!dragging) return true;
                animateBack();
                break;
        }
        // UP and CANCEL also pass to the base class after the handling above.
        return super.onTouchEvent(event);
    }

    private void notifyTouch(boolean touching) {
        if (touchListener != null) {
            touchListener.onTouchChanged(touching);
        }
    }

    private void animateBack() {
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        // Each frame writes offset and redraws. The animator is kept in backAnimator so that a new
        // press or a new return can cancel it.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(offset, 0);
        backAnimator = valueAnimator;
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private void updateOffset(float x, float maxWidth) {
        offset = x - lockRadius;
        if (offset < 0) {
            offset = 0;
        } else if (offset >= maxWidth) {
            offset = maxWidth;
        }
    }

    private boolean isInsideLock(float x, float y) {
        // Hit test against a circle centered at (offset + lockRadius, height / 2). A point on the
        // rim counts as outside.
        float dX = x - (offset + lockRadius);
        float dY = y - (height / 2);
        return dX * dX + dY * dY < lockRadius * lockRadius;
    }

    private UnlockListener lockListener;

    public void setLockListener(UnlockListener listener) {
        this.lockListener = listener;
    }

    /**
     * An overload taking this class's TouchListener, separate from View's OnTouchListener; it only
     * receives touching true or false.
     */
    public void setOnTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    private TouchListener touchListener;

    private long touchDownTime;

    private ValueAnimator backAnimator;

    public interface TouchListener {
        void onTouchChanged(boolean isTouching);
    }

    public interface UnlockListener {
        void onUnlocked();
    }
}
