/*
 * Draws an animated on/off switch. The track is a rounded bar, an inner panel shrinks away when
 * the switch turns on, and a round knob slides across. Three float rates from 0 to 1 drive the
 * drawing: knob position, knob stretch and inner panel size. Taps, setChecked and setCheckedState
 * start ValueAnimators on these rates. Each animator frame calls a setter that invalidates the
 * view, and onDraw rebuilds the knob, inner panel and track color from the current rates.
 * onMeasure must run first because it sets the sizes that onDraw scales. In asynchronous mode a
 * tap only reports the requested state to the listener.
 */
package com.tordezo.apublic.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.tordezo.apublic.R;

public class ShSwitchView extends View {
    private float knobMaxWidth;
    private float knobMinWidth;
    /**
     * True while the inner-content animator runs. ACTION_DOWN is refused then, so taps that land
     * mid-animation are ignored.
     */
    private boolean animating = false ;
    private int centerX;
    private int centerY;
    private int width;
    private int height;
    private float cornerRadius;
    private int outerStrokeWidth;
    private int shadowSpace;
    private int trackColor = 0xFFCCCCCC; //light gray
    private RectF knobRect;
    private RectF innerRect;
    private float innerWidth;
    private float innerHeight;
    /**
     * 1 draws the inner panel at full inner size (off). 0 collapses it to a point at the center
     * (on).
     */
    private float innerContentRate = 1.0f;
    private SwitchStateListener stateChangeListener;
    private Paint paint;
    private boolean checked;
    private RectF tempRect;
    private int tintColor;
    /**
     * The tint kept for the enabled state. setEnabled(false) derives a faded copy into tintColor
     * from it, and setEnabled(true) restores it.
     */
    private int enabledTintColor;
    private ValueAnimator innerContentAnimator;
    private ValueAnimator knobExpandAnimator;
    private ValueAnimator knobMoveAnimator;
    private float knobExpandRate;
    /**
     * 0 puts the knob at the left inset and 1 at the right inset. The track color blends by the
     * same rate.
     */
    private float knobMoveRate;
    private Drawable shadowDrawable;
    /**
     * Read from the isAsyn attribute. When set, a tap calls the listener with the requested state
     * but leaves checked and the animations untouched.
     */
    private boolean asynchronous;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShSwitchView);
        tintColor = array.getColor(R.styleable.ShSwitchView_tintColor, 0xFF9CE949);
        enabledTintColor = tintColor;
        asynchronous = array.getBoolean(R.styleable.ShSwitchView_isAsyn, false);

        final int DEFAULT_STROKE_WIDTH = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources()
                        .getDisplayMetrics());
        final int shadowDefaultSpace = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                        .getDisplayMetrics());
        outerStrokeWidth = array.getDimensionPixelOffset(R.styleable.ShSwitchView_outerStrokeWidth, DEFAULT_STROKE_WIDTH);
        shadowSpace = array.getDimensionPixelOffset(R.styleable.ShSwitchView_shadowSpace, shadowDefaultSpace);
        array.recycle();
        knobRect = new RectF();
        innerRect = new RectF();
        tempRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A software layer lets the Paint shadow layer used for the knob in onDraw show up on
        // shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initAnimators();
        shadowDrawable = context.getResources().getDrawable(R.drawable.shadow);
    }

    private void initAnimators() {
        // The start values here are the field defaults. Every start replaces them with
        // setFloatValues from the current rate, so an animation interrupted halfway continues from
        // where it is.
        innerContentAnimator = ValueAnimator.ofFloat(innerContentRate, 1f);
        knobExpandAnimator = ValueAnimator.ofFloat(knobExpandRate, 1f);
        knobMoveAnimator = ValueAnimator.ofFloat(knobMoveRate, 1f);
        innerContentAnimator.setDuration(300);
        knobExpandAnimator.setDuration(300);
        knobMoveAnimator.setDuration(300);
        innerContentAnimator.setInterpolator(new DecelerateInterpolator());
        knobExpandAnimator.setInterpolator(new DecelerateInterpolator());
        knobMoveAnimator.setInterpolator(new DecelerateInterpolator());

        innerContentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setInnerContentRate((Float) animation.getAnimatedValue());
            }
        });
        knobExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setKnobExpandRate((Float) animation.getAnimatedValue());
            }
        });
        knobMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setKnobMoveRate((Float) animation.getAnimatedValue());
            }
        });

        // Only the inner-content animator toggles the animating flag. It runs for every state
        // change, with the same 300 ms duration as the other two.
        innerContentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true ;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false ;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setOnSwitchStateChangeListener(SwitchStateListener l) {
        stateChangeListener = l;
    }

    public SwitchStateListener getOnSwitchStateChangeListener() {
        return stateChangeListener;
    }

    /* used by property animation */
    void setInnerContentRate(float rate) {
        // Each rate setter invalidates, so every animator frame leads to a redraw through onDraw.
        innerContentRate = rate;
        invalidate();
    }

    float getInnerContentRate() {
        return innerContentRate;
    }

    void setKnobExpandRate(float rate) {
        knobExpandRate = rate;
        invalidate();
    }

    float getKnobExpandRate() {
        return knobExpandRate;
    }

    void setKnobMoveRate(float rate) {
        knobMoveRate = rate;
        invalidate();
    }

    float getKnobMoveRate() {
        return knobMoveRate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps height at least a third of width. For example, width 300 and height 60 gives a
        // ratio of 0.2, so height becomes (int)(300 * 0.33333) = 99 and the measured size is set
        // again.
        if (((float) height / width) < 0.33333f) {
            height = (int) (width * 0.33333f);
            super.setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
        }

        centerX = width / 2;
        centerY = height / 2;
        // The track is a pill inset by shadowSpace on every side, so its corner radius is half the
        // height minus that inset.
        cornerRadius = centerY - shadowSpace;

        // init inner rect and corresponding width and height
        innerRect.left = outerStrokeWidth + shadowSpace;
        innerRect.top = outerStrokeWidth + shadowSpace;
        innerRect.right = width - outerStrokeWidth - shadowSpace;
        innerRect.bottom = height - outerStrokeWidth - shadowSpace;
        innerWidth = innerRect.width();
        innerHeight = innerRect.height();

        // init knob rect and corresponding min and max width
        knobRect.left = outerStrokeWidth + shadowSpace;
        knobRect.top = outerStrokeWidth + shadowSpace;
        // The right edge uses height, not width, so the knob starts as a square with side height
        // minus twice the insets.
        knobRect.right = height - outerStrokeWidth - shadowSpace;
        knobRect.bottom = height - outerStrokeWidth - shadowSpace;
        knobMinWidth = knobRect.height();
        // Caps the stretched knob at 70% of width and 125% of the knob's side. With width 300,
        // height 100, stroke 3 and shadow 10, the knob is 74 wide, and knobMaxWidth = min(210,
        // 92.5) = 92.5.
        knobMaxWidth = width * 0.7f;
        if (knobMaxWidth > knobRect.width() * 1.25f) { //up to 125% of button size
            knobMaxWidth = knobRect.width() * 1.25f;
        }
    }

    public void setChecked(boolean checked, boolean notifyListener) {
        setCheckedState(checked, notifyListener, true);
    }

    public void setCheckedState(boolean checked, boolean notifyListener, boolean animating) {
        // Asking for the current state does nothing, not even a listener call.
        if (this.checked == checked) return;
        this.checked = checked;
        // This parameter shadows the animating field. False jumps the rates straight to their end
        // values, and true animates them.
        if (!animating) {
            if (checked) {
                setKnobMoveRate(1.0f);
                setInnerContentRate(0.0f);
            } else {
                setKnobMoveRate(0.0f);
                setInnerContentRate(1.0f);
            }
            setKnobExpandRate(0.0f);
        } else {
            if (this.checked) {
                knobMoveAnimator.setFloatValues(knobMoveRate, 1f);
                knobMoveAnimator.start();
                innerContentAnimator.setFloatValues(innerContentRate, 0f);
                innerContentAnimator.start();
            } else {
                knobMoveAnimator.setFloatValues(knobMoveRate, 0f);
                knobMoveAnimator.start();
                innerContentAnimator.setFloatValues(innerContentRate, 1f);
                innerContentAnimator.start();
            }
            // The knob always shrinks back to knobMinWidth, in either direction.
            knobExpandAnimator.setFloatValues(knobExpandRate, 0f);
            knobExpandAnimator.start();
        }
        // The listener fires right away with the new state, before the animations finish.
        if (notifyListener && stateChangeListener != null) {
            stateChangeListener.onStateChanged(this.checked);
        }
    }

    /**
     * set the tint Color of the switch
     * <br>or you can set it in the xml by setting "tintColor" attribute
     */
    public void setTintColor(int tintColor) {
        enabledTintColor = tintColor;
        // While disabled, the tint shown is the new color blended halfway toward white. The
        // unfaded value is still kept for a later setEnabled(true).
        this.tintColor = isEnabled() ? tintColor : blendColor(0.5f, tintColor, 0xFFFFFFFF);
        invalidate();
    }

    /**
     * get switch's tint color
     */
    public int getTintColor() {
        return tintColor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            tintColor = enabledTintColor;
        } else {
            tintColor = blendColor(0.5f, enabledTintColor, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN means this view gets none of the later events of that
                // gesture, so no ACTION_UP toggle follows.
                if(!isEnabled() || animating){
                    return false ;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The visible state changes only if code later calls setChecked or setCheckedState
                // with the reported value.
                if (asynchronous) { //如果设置为异步，则不修改checked，也不播放动画
                    if (stateChangeListener != null) {
                        stateChangeListener.onStateChanged(!checked);
                    }
                    break;
                }
                //state transition
                checked = !checked;
                //animate
                if (checked) {
                    knobMoveAnimator.setFloatValues(knobMoveRate, 1f);
                    knobMoveAnimator.start();
                    innerContentAnimator.setFloatValues(innerContentRate, 0f);
                    innerContentAnimator.start();
                } else {
                    knobMoveAnimator.setFloatValues(knobMoveRate, 0f);
                    knobMoveAnimator.start();
                    innerContentAnimator.setFloatValues(innerContentRate, 1f);
                    innerContentAnimator.start();
                }
                knobExpandAnimator.setFloatValues(knobExpandRate, 0f);
                knobExpandAnimator.start();
                //notify
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(checked);
                }
                break;
        }
        // Claiming every other event keeps the gesture coming to this view, so ACTION_UP arrives.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // update inner and knob rects according to move and expand rate
        float dx = innerWidth / 2 * innerContentRate;
        // The inner panel is scaled about the view center: its half-width and half-height are the
        // measured inner sizes times innerContentRate.
        float dy = innerHeight / 2 * innerContentRate;
        innerRect.left = centerX - dx;
        innerRect.top = centerY - dy;
        innerRect.right = centerX + dx;
        innerRect.bottom = centerY + dy;

        // expand the knob
        float deltaWidth = knobMaxWidth - knobMinWidth;
        float currentKnobWidth = knobMinWidth + deltaWidth * knobExpandRate;
        // A knob whose center is right of the view center grows leftward from its right edge.
        // Otherwise it grows rightward from its left edge.
        if (knobRect.left + knobRect.width() / 2 > centerX) { //left expand
            knobRect.left = knobRect.right - currentKnobWidth;
        } else {
            knobRect.right = knobRect.left + currentKnobWidth;
        }


        // move the knob
        float kw = knobRect.width();
        // The travel is the space the knob leaves between the two insets. In the 300 by 100
        // example with a 74 wide knob, this is (300 - 74 - 26) * rate = 200 * rate. At rate 1 the
        // knob spans 213 to 287, and 287 is 300 minus the inset of 13.
        float moveDistance = (width - kw - (shadowSpace + outerStrokeWidth) * 2) * knobMoveRate;

        // change track color gradually
        trackColor = blendColor(knobMoveRate, 0xFFCCCCCC, tintColor);

        knobRect.left = shadowSpace + outerStrokeWidth + moveDistance;
        knobRect.right = knobRect.left + kw;

        // background
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        drawRoundedRect(shadowSpace, shadowSpace, width - shadowSpace, height - shadowSpace,
                cornerRadius, canvas, paint);


        // inner background
        paint.setColor(0xFFF5F5F5); //deep white
        // The knob fill below reuses this paint and its near-white color. The shadow layer is
        // added only for the knob and cleared again before the border.
        canvas.drawRoundRect(innerRect, innerRect.height() / 2, innerRect.height() / 2, paint);

        // draw shadow
        paint.setShadowLayer(2, 0 , shadowSpace / 2, isEnabled() ? 0x20000000 : 0x10000000);
        // knob paint
        canvas.drawRoundRect(knobRect, cornerRadius - outerStrokeWidth, cornerRadius - outerStrokeWidth, paint);


        // draw border
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setColor(0xFFCCCCCC); //light gray
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // The 1 px gray outline uses the same rect and radius as the knob fill, so it traces the
        // knob edge.
        canvas.drawRoundRect(knobRect, cornerRadius - outerStrokeWidth, cornerRadius - outerStrokeWidth, paint);
    }

    private void drawRoundedRect(float left, float top, float right, float bottom, float radius, Canvas canvas, Paint paint) {
        tempRect.left = left;
        tempRect.top = top;
        tempRect.right = right;
        tempRect.bottom = bottom;
        canvas.drawRoundRect(tempRect, radius, radius, paint);
    }


    /**
     * Blends initColor towards finalColor by rate; the result is always opaque.
     */
    private int blendColor(float rate, int initColor, int finalColor) {
        // Each RGB channel moves linearly by rate and the delta is truncated toward zero. For
        // example, rate 0.5 from 0xCC (204) to 0xFF (255) gives 204 + (int)(25.5) = 229.
        int a = 0xFF << 24;
        int ir = (initColor >> 16) & 0xFF;
        int ig = (initColor >> 8) & 0xFF;
        int ib = initColor & 0xFF;

        int fr = (finalColor >> 16) & 0xFF;
        int fg = (finalColor >> 8) & 0xFF;
        int fb = finalColor & 0xFF;

        int dr = (int) ((fr - ir) * rate);
        int dg = (int) ((fg - ig) * rate);
        int db = (int) ((fb - ib) * rate);

        return a | (ir + dr) << 16 | (ig + dg) << 8 | (ib + db);
    }

    /**
     * listener interface
     */
    public interface SwitchStateListener {
        /**
         * Called with the new state after a tap or a notifying setCheckedState, and with the
         * requested state in asynchronous mode.
         */
        void onStateChanged(boolean on);
    }
}
