/*
 * Draws a vertical pitch slider from a track and a point laid out by hand, with the point's height
 * set by angle in the range -1 to 1. A drag must start in the middle two thirds of the view, and
 * the cloud_control preference read at that touch picks the mode. When the preference is on, the
 * point follows the finger and the release sends a pitch_angle of 0 to 90 through JsonMessenger.
 * When it is off, throttled angles go to the listener during the drag and the point springs back
 * to 0 on release.
 */
package com.tordezo.idol2.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;
import com.tordezo.idol2.control.JsonMessenger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudControlView extends FrameLayout{

    private float angle = 0f; // 范围为-1 ~ 1

    private float lastTouchY;
    /**
     * These hold the last angle passed to the listener and when it was passed; dispatchAngle uses
     * them to throttle callbacks.
     */
    private float lastNotifiedAngle;
    private long lastNotifyTime;
    private int pointSize;
    private int mWidth;
    private int mHeight;
    /**
     * This is the finger travel that changes angle by 1. With a height of 400 px it is 300 px, so
     * a 150 px drag down adds 0.5.
     */
    private int trackLength;

    private final ImageView pointView;
    private OnAngleChangeListener angleChangeListener;
    /**
     * Read at each accepted ACTION_DOWN. The move and up branches unbox it, so they rely on a down
     * having been accepted earlier in the gesture.
     */
    private Boolean cloudControlEnabled;

    public CloudControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointSize = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        LayoutInflater.from(context).inflate(R.layout.cloud_control_view, this, true);
        pointView = (ImageView) findViewById(R.id.iv_point);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        trackLength = mHeight * 3/4;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();
                // Returning false refuses the whole gesture, so no later move or up for it
                // arrives. With a height of 600, only downs at y from 100 to 500 are taken.
                if (y < mHeight/6 || y > mHeight*5/6) {
                    return false;
                }
                // pointView 放大
                ObjectAnimator.ofFloat(pointView, "scaleX", 1f, 1.2f).start();
                ObjectAnimator.ofFloat(pointView, "scaleY", 1f, 1.2f).start();
                lastTouchY = y;
                // 访问共享内存, 当前开关状态
                cloudControlEnabled = SharedPrefs.getBoolean("cloud_control", false);
                break;
            case MotionEvent.ACTION_MOVE:
                float newY = event.getY();
                float dy = newY - lastTouchY;
                // lastTouchY advances only after more than 5 px of travel, so small steps
                // accumulate instead of being lost.
                if (Math.abs(dy) > 5) {
                    angle += dy / trackLength;
                    lastTouchY = newY;
                    // requestLayout only schedules a pass, so onLayout sees the angle after the
                    // clamping below.
                    requestLayout();
                    if (cloudControlEnabled) {
                        // 控制指哪打哪
                        if (angle < -1f) angle = -1f;
                        // In this mode nothing is dispatched during the drag; the value goes out
                        // once, on release.
                        if (angle > 0.95f) angle = 0.95f;
                    } else {
                        if (angle < -1f) angle = -1f;
                        if (angle > 1f) angle = 1f;
                        dispatchAngle(angle); // 通知角度回调
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointView.setScaleX(1f);
                pointView.setScaleY(1f);
                if (cloudControlEnabled) {
                    // 控制指哪打哪
                    int value = (int) ((angle+1) * 45); // 这个0~90之间的值才是真正发给云台的参数值
                    // Maps -1..1 onto 0..90 with truncation: -1 gives 0, 0 gives 45, and the 0.95
                    // ceiling gives 87.
                    JsonMessenger.getInstance().sendTypeValue("pitch_angle", value);
                } else {
                    // Springs back to the centre, and dispatchAngle lets 0 through the throttle at
                    // once.
                    angle = 0;
                    requestLayout();
                    dispatchAngle(angle); // 通知角度回调
                }
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 竖线
        View trackView = getChildAt(0);
        // Children are taken by index, so the layout must keep the track as child 0 and the point
        // as child 1. The track spans y from a quarter to three quarters of the height.
        trackView.layout(mWidth/2, mHeight/4, mWidth/2 + pointSize, mHeight * 3/4);
        // 点
        View pointView = getChildAt(1);
        // Maps angle to the point's centre: -1 gives a quarter of the height, 0 the middle and 1
        // three quarters, which matches the track ends. The horizontal bounds give a width of 3/2
        // pointSize centred on mWidth/2 + pointSize/2, the same centre as the track.
        int top = (int) ((angle+2) * mHeight/4);
        pointView.layout((mWidth - pointSize/2)/2, top-pointSize, (mWidth+pointSize*5/2)/2, top+pointSize);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        switch (message.eventType) {
            case event_camera_set:
                if (message.clickState.isChecked()) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Moves the point without clamping and without notifying the listener or sending anything.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        requestLayout();
    }

    private void dispatchAngle(float angle) {
        if (angleChangeListener == null) {
            return;
        }
        long time = System.currentTimeMillis();
        // 归零时立即回调，否则变化足够且间隔足够才回调
        if (angle == 0 || (Math.abs(lastNotifiedAngle - angle) > 0.05 && time - lastNotifyTime > 200)) {
            // For example, after 0.3 is notified at 1000 ms, 0.32 is skipped as too small, 0.4 at
            // 1100 ms is skipped as too soon, and 0.4 at 1250 ms is sent.
            lastNotifiedAngle = angle;
            lastNotifyTime = time;
            angleChangeListener.onAngleChanged(angle);
        }
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        angleChangeListener = listener;
    }

    public interface OnAngleChangeListener {
        void onAngleChanged(float angle);
    }
}
