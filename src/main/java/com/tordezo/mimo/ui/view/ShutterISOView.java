/*
 * Shows the camera's EV, ISO and shutter values. Each time a CameraSettings object is posted on
 * EventBus, for example by RightCameraControlView after a state reply, it turns numeric fields
 * into labels from string arrays. It is subscribed only while attached to a window, and its text
 * views are bound once inflation finishes.
 */
package com.tordezo.mimo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Class ShutterISOView<br>
 * @PURPOSE 控制显示相机 参数 EV 快门 iso<br>
 */

public class ShutterISOView extends LinearLayout {

    /**
     * The cast in init means the view must be created with an Activity context, or it throws
     * ClassCastException.
     */
    Activity mActivity;

    @BindView(R.id.tv_ev)
    TextView mTvEv;
    @BindView(R.id.tv_iso)
    TextView mTvIso;
    @BindView(R.id.tv_shutter)
    TextView mTvShutter;
    private String[] isoNames;
    private String[] shutterNames;

    public ShutterISOView(Context context) {
        super(context);
        init(context);
    }

    public ShutterISOView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mActivity = (Activity) context;
        // The label arrays are indexed directly by CameraSettings values, so their order must
        // match the camera's numbering.
        isoNames = getResources().getStringArray(R.array.mimo_iso_name);
        shutterNames = getResources().getStringArray(R.array.mimo_shutter_name);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // There is no isRegistered check here, so this depends on attach and detach alternating.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(CameraSettings cameraState) {
        // imageQuality picks the ISO label and videoHeight the shutter label; an index outside
        // either array throws.
        mTvIso.setText(isoNames[cameraState.imageQuality]);
        mTvShutter.setText(shutterNames[cameraState.videoHeight]);
        // This works out to videoWidth / 32 with one decimal place, for example videoWidth 48
        // gives 3 × 1.5 − 3 = 1.5 and shows "1.5".
        mTvEv.setText(String.format("%.1f", (3 * (1 + cameraState.videoWidth / 96f) - 3f)));
    }
}
