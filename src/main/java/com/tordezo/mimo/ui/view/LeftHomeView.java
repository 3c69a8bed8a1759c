/*
 * Shows the left-side home panel of the camera controls: two mutually exclusive settings
 * checkboxes plus option items whose visibility follows the wheel mode and whose icons and labels
 * mirror CameraSettings. Views are bound by ButterKnife after inflation. Clicks on option items
 * ask the parent LeftCameraControlView to swap in a sub-panel, while checkbox changes and their
 * forced unchecks go out as EventMessage posts on the default EventBus. The view subscribes to
 * that bus only while attached, and it receives EventMessage and CameraSettings posts on the main
 * thread.
 */
package com.tordezo.mimo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.DimensionUtils;
import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftHomeView extends LinearLayout {


    /**
     * Host activity taken from the constructor context; it is used only to finish the activity
     * from the home button.
     */
    Activity mActivity;
    @BindView(R.id.cb_system_settings)
    CheckBox mCbSystemSettings;
    @BindView(R.id.cb_camera_settings)
    CheckBox mCbCameraSettings;
    @BindView(R.id.siv_time_lapse)
    StateImageView mSivTimeLapse;
    @BindView(R.id.tv_fps)
    TextView mTvFps;
    @BindView(R.id.tv_resolution)
    TextView mTvResolution;
    @BindView(R.id.tv_count_down)
    TextView mTvCountDown;
    @BindView(R.id.tv_camera_pano)
    TextView mTvCameraPano;
    @BindView(R.id.siv_mode)
    StateImageView mSivMode;
    @BindView(R.id.siv_home)
    StateImageView mSivHome;

    public LeftHomeView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is inflated with an Activity context,
        // and the same holds for the two-argument constructor.
        this.mActivity = (Activity) context;
    }

    public LeftHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mActivity = (Activity) context;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration comes before the post below, so this view's own CameraSettings subscriber
        // receives the current settings and fills in its icons and labels at once; any other
        // registered subscriber gets the same post.
        super.onAttachedToWindow();
        //注册观察者
        EventBus.getDefault().register(this);
        // 发送当前设置以刷新界面
        EventBus.getDefault().post(CameraSettings.instance);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops bus events from reaching the detached view; onAttachedToWindow
        // registers again if the view is re-attached.
        super.onDetachedFromWindow();
        //取消观察者
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the annotated fields and listeners through LeftHomeView_ViewBinding; the fields
        // stay null until inflation finishes, so no method that touches them may run before this.
        ButterKnife.bind(this);
    }


    @OnClick({R.id.siv_time_lapse, R.id.tv_fps, R.id.tv_resolution, R.id.tv_count_down, R.id.tv_camera_pano, R.id.siv_mode, R.id.siv_home})
    public void onViewClick(View view) {
        int checkedId = view.getId();
        // The parent must be a LeftCameraControlView; the cast runs on every click, including the
        // home button.
        LeftCameraControlView parentView = (LeftCameraControlView) getParent();
        // Each item maps to one sub-panel id, e.g. a tap on tv_fps shows left_fps_view, while the
        // home button finishes the activity instead.
        if (checkedId == R.id.siv_home) {
            mActivity.finish();
        } else if (checkedId == R.id.siv_mode) {
            parentView.showChildView(R.id.left_mode_view);
        } else if (checkedId == R.id.tv_camera_pano) {
            parentView.showChildView(R.id.left_pano_view);
        } else if (checkedId == R.id.tv_count_down) {
            parentView.showChildView(R.id.left_count_down_view);
        } else if (checkedId == R.id.tv_fps) {
            parentView.showChildView(R.id.left_fps_view);
        } else if (checkedId == R.id.tv_resolution) {
            parentView.showChildView(R.id.left_resolution_view);
        } else if (checkedId == R.id.siv_time_lapse) {
            parentView.showChildView(R.id.left_time_lapse);
        }

        // Any item click, home included, closes whichever settings checkbox is open and posts the
        // matching unchecked event.
        uncheckSettings();

    }

    @OnCheckedChanged({R.id.cb_system_settings, R.id.cb_camera_settings})
    public void onViewChecked(CompoundButton buttonView, boolean isChecked) {
        // Checked-change listeners also fire on setChecked calls made in code, such as those in
        // this method and in uncheckSettings; the pressed test lets only a user touch post events,
        // so forced unchecks are not reported twice.
        if (!buttonView.isPressed())
            return;

        ClickState state = isChecked ? ClickState.checked : ClickState.unchecked;

        int cbId = buttonView.getId();
        // The two checkboxes are mutually exclusive: checking system settings while camera
        // settings is on first unchecks it and posts exposure_param unchecked, then posts
        // system_settings with the new state; the other branch mirrors this.
        if (cbId == R.id.cb_system_settings) {
            if (mCbCameraSettings.isChecked()) {
                mCbCameraSettings.setChecked(false);
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_click_exposure_param, ClickState.unchecked));
            }
            EventBus.getDefault().post(new EventMessage(EventType.mimo_event_click_system_settings, state));
        } else if (cbId == R.id.cb_camera_settings) {
            if (mCbSystemSettings.isChecked()) {
                mCbSystemSettings.setChecked(false);
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_click_system_settings, ClickState.unchecked));
            }
            EventBus.getDefault().post(new EventMessage(EventType.mimo_event_click_exposure_param, state));
        }

    }

    /**
     * Clears both checkboxes, posting an unchecked event only for one that was checked, so nothing
     * is posted when both are already off.
     */
    private void uncheckSettings() {
        if (mCbSystemSettings.isChecked()) {
            mCbSystemSettings.setChecked(false);
            EventBus.getDefault().post(new EventMessage(EventType.mimo_event_click_system_settings, ClickState.unchecked));
        }

        if (mCbCameraSettings.isChecked()) {
            mCbCameraSettings.setChecked(false);
            EventBus.getDefault().post(new EventMessage(EventType.mimo_event_click_exposure_param, ClickState.unchecked));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(EventMessage event) {
        // Each wheel event hides all option items first and then shows only those for the chosen
        // mode, e.g. video_normal leaves resolution and fps visible and slow_motion leaves none;
        // reset_all_view only clears the checkboxes, and other types are ignored.
        switch (event.eventType) {
            case mimo_event_wheel_photo_pano:
                hideOptionViews();
                mTvCameraPano.setVisibility(VISIBLE);
                break;
            case mimo_event_wheel_photo_normal:
                hideOptionViews();
                mTvCountDown.setVisibility(VISIBLE);
                break;
            case mimo_event_wheel_video_normal:
                hideOptionViews();
                mTvResolution.setVisibility(VISIBLE);
                mTvFps.setVisibility(VISIBLE);
                break;
            case mimo_event_wheel_photo_slow_motion:
                hideOptionViews();
                break;
            case mimo_event_wheel_photo_time_lapse:
                hideOptionViews();
                mSivTimeLapse.setVisibility(VISIBLE);
                break;
            case mimo_event_reset_all_view:
                uncheckSettings();
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(CameraSettings settings) {
        // Mode 0, 1 and 2 select the fpv, lock and follow icons; any other value keeps the current
        // icon.
        switch (settings.mode) {
            case 0:
                mSivMode.setImageResource(R.drawable.mimo_icon_mode_fpv_n);
                break;
            case 1:
                mSivMode.setImageResource(R.drawable.mimo_icon_mode_lock_n);
                break;
            case 2:
                mSivMode.setImageResource(R.drawable.mimo_icon_mode_follow_n);
                break;
            default:
        }

        // The pano item shows the shutterAngle string exactly as stored, e.g. "3x3".
        mTvCameraPano.setText(settings.shutterAngle);

        // Delay "0s" shows the off icon with 5dp drawable padding and no text; "3s", "5s" and
        // "10s" drop the icon and show the string itself; any other value leaves the item
        // unchanged.
        switch (settings.delay) {
            case "0s":
                mTvCountDown.setCompoundDrawablePadding(DimensionUtils.dp2px(getContext(), 5.0F));
                mTvCountDown.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mimo_icon_count_down_off_n), null, null, null);
                mTvCountDown.setText("");
                break;
            case "5s":
            case "3s":
            case "10s":
                mTvCountDown.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTvCountDown.setText(settings.delay);
                break;
            default:
        }
        mTvResolution.setText(settings.resolution);
        mTvFps.setText(settings.frameRate);

        // staticlapse, motionlapse and hyperlapse each pick a time-lapse icon; other values keep
        // the current one.
        switch (settings.recordMode) {
            case "staticlapse":
                mSivTimeLapse.setImageResource(R.drawable.mimo_icon_lapse_static_n);
                break;
            case "motionlapse":
                mSivTimeLapse.setImageResource(R.drawable.mimo_icon_lapse_path_n);
                break;
            case "hyperlapse":
                mSivTimeLapse.setImageResource(R.drawable.mimo_icon_lapse_sport_n);
                break;
            default:
        }

    }



    /**
     * GONE rather than INVISIBLE, so hidden items take no space in the layout.
     */
    private void hideOptionViews() {
        mTvCameraPano.setVisibility(GONE);
        mTvCountDown.setVisibility(GONE);
        mTvResolution.setVisibility(GONE);
        mTvFps.setVisibility(GONE);
        mSivTimeLapse.setVisibility(GONE);
    }

}
