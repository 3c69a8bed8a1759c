/*
 * Hosts the camera control bar and keeps its buttons in step with a remote camera driven through
 * the shared JsonMessenger. Taps are sent to the camera as numeric message ids or named commands.
 * Replies arrive as JSONObject events on the main thread and update the icons, visibility and the
 * shared CameraData fields. On a 257 reply the view stores the token and requests 3. The 3 reply
 * fills the settings, sets the camera clock and requests 806, whose reply records whether an SD
 * card is missing. The Handler shows or hides a spinning busy indicator while a shutter or record
 * request is pending.
 */
package com.tordezo.idol2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.ui.dialog.MediaSelectDialog;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraControlView extends LinearLayout {

    @BindView(R.id.siv_camera_button)
    ImageView mSivCameraButton;
    @BindView(R.id.siv_camera_setting)
    ImageView mSivCameraSetting;
    @BindView(R.id.camera_switch_view)
    CameraSwitchView mCameraSwitchView;
    @BindView(R.id.iv_arrow)
    ImageView mIvArrow;
    @BindView(R.id.iv_activating)
    ImageView mIvActivating;
    @BindView(R.id.siv_media)
    ImageView mIvMedia;
    /**
     * Set both by the settings button and by every event_camera_set event, including the ones this
     * view posts to itself.
     */
    public boolean settingChecked = false;

    private JsonMessenger jsonMessenger;
    /**
     * True when the camera reports mode value 0. It decides whether the main button takes a
     * picture or toggles recording.
     */
    private boolean isPhotoMode = true;
    private Context mContext;
    private RemoteController remoteController;
    /**
     * Recording flag from the previous CameraStatus event, used to act only when the state
     * changes.
     */
    private boolean lastRecording = false;
    /**
     * Defaults to false and is only updated by an 806 reply. It is passed to the media dialog.
     */
    private boolean noSdCard;
    /**
     * Shared by every busy indicator run. Message 2 starts it and message 1 clears it.
     */
    private RotateAnimation rotateAnimation;

    public CameraControlView(Context context) {
        super(context);
        init(context);
    }

    public CameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        jsonMessenger = JsonMessenger.getInstance();
        remoteController = RemoteController.getInstance();
        mContext = context;
        // Pivots at the view's own centre, so the indicator spins in place.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(1000);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        LayoutInflater.from(context)
                .inflate(R.layout.camera_mode_level_one, this, true);
        ButterKnife.bind(this);

        // EventBus throws if the same subscriber registers twice, so the guard makes this safe
        // alongside onAttachedToWindow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after onDetachedFromWindow unregistered this view, so a view that is
        // detached and reattached keeps receiving events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending busy-indicator messages and the delayed switch re-enable, so none of them
        // touch the views after detach.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only event_camera_set is handled. A checked state points the arrow right on a dark
     * background, and any other state restores the left arrow and gradient.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventMessage message) {
        switch (message.eventType) {
            case event_camera_set:
                if (message.clickState.isChecked()) {
                    settingChecked = true;
                    mIvArrow.setImageResource(R.drawable.ic_arrow_right);
                    setBackgroundResource(R.color.black_alpha);
                } else {
                    settingChecked = false;
                    mIvArrow.setImageResource(R.drawable.ic_arrow_left);
                    setBackgroundResource(R.drawable.shape_gradient_right);
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CameraStatus cameraStatus) {
        // bit 6 of the status byte is the recording flag
        boolean isRecording = (cameraStatus.recordState >> 6 & 1) == 1;
        // Example: recordState 64 gives (64>>6)&1 = 1, so recording is true, while 32 gives 0.
        // Only transitions send anything: 513 on a start, unless ControlActivity.recording is
        // already set, and 514 on a stop.
        if (!lastRecording && isRecording) {
            if (!ControlActivity.recording) {
                jsonMessenger.sendMsgId(513);
            }
        } else if (lastRecording && !isRecording) {
            jsonMessenger.sendMsgId(514);
        }
        lastRecording = isRecording;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {
        // The unboxing cast throws if msg_id is missing or not an Integer.
        int codeID = (int) jsonObject.get("msg_id");
        switch (codeID) {
            // Reply to a camera_mode change. It updates the mode and re-enables the switch before
            // its 2-second timeout would.
            case 2:
                if ("camera_mode".equals(jsonObject.getString("type"))) {
                    CameraData.instance.zoomValue = jsonObject.getIntValue("param");
                    isPhotoMode = (CameraData.instance.zoomValue == 0);
                    updateCameraMode();
                    mCameraSwitchView.setEnabled(true);
                }
                break;
            // Stores the token on the shared messenger, then asks for 3, whose reply is handled
            // below.
            case 257: {
                jsonMessenger.token = (int) jsonObject.get("param");
                Log.d("jdoe", "token:" + jsonMessenger.token);
                jsonMessenger.sendMsgId(3);
            }
            break;
            // A zero rval switches to the recording layout and collapses the settings panel by
            // posting unchecked. Either way, the busy indicator is cleared 2 seconds later.
            case 513:
                if (jsonObject.getIntValue("rval") == 0) {
                    mSivCameraButton.setImageResource(R.drawable.selector_record_stop);
                    mCameraSwitchView.setVisibility(View.GONE);
                    mSivCameraSetting.setVisibility(View.GONE);
                    mIvArrow.setVisibility(View.GONE);
                    mIvMedia.setVisibility(GONE);
                    EventBus.getDefault().post(new EventMessage(EventType.event_camera_set, ClickState.unchecked));
                }
                // Removing first replaces the 5-second fallback from the button tap, so only one
                // clear is pending.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 2000);
                break;
            // Restores the idle icon for the current mode and shows the side controls again,
            // whatever the rval.
            case 514:
                if (isPhotoMode) {
                    mSivCameraButton.setImageResource(R.drawable.selector_take_picture);
                } else {
                    mSivCameraButton.setImageResource(R.drawable.selector_record_start);
                }
                mCameraSwitchView.setVisibility(View.VISIBLE);
                mSivCameraSetting.setVisibility(View.VISIBLE);
                mIvArrow.setVisibility(View.VISIBLE);
                mIvMedia.setVisibility(VISIBLE);
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 2000);
                break;
            // Settings are read by position in the param array, each index with its own key. An
            // array shorter than an index simply leaves that field untouched.
            case 3: {
                JSONArray jsonArray = jsonObject.getJSONArray("param");
                for (int index = 0; index < jsonArray.size(); index++) {
                    JSONObject itemJsonObject = jsonArray.getJSONObject(index);
                    if (index == 1) {
                        //视频录制大小
                        CameraData.instance.videoResolution = itemJsonObject.getString("video_resolution");
                    }
                    if (index == 5) {
                        //录制模式
                        CameraData.instance.recordMode = itemJsonObject.getInteger("timelapse_mode");
                    }
                    if (index == 6) {
                        //获取ISO
                        CameraData.instance.isoValue = itemJsonObject.getInteger("ae_iso");
                    }
                    if (index == 7) {
                        //获取EV
                        CameraData.instance.evValue = itemJsonObject.getInteger("ae_ve_bias");
                    }
                    if (index == 8) {
                        //Balance
                        CameraData.instance.balanceValue = itemJsonObject.getInteger("awb_mode");
                    }
                    if (index == 9) {
                        //Style
                        CameraData.instance.styleValue = itemJsonObject.getInteger("awb_digital_effect");
                    }
                    if (index == 10) {
                        CameraData.instance.sharpnessValue = itemJsonObject.getInteger("ae_mode");
                    }
                    // Relies on index 10 having already set sharpnessValue in this same loop.
                    // Example: "400,60" sets shutter 60, and sets ISO 400 only when sharpnessValue
                    // is 1. A value without a comma throws on isoShutter[1].
                    if (index == 11) {
                        String[] isoShutter = itemJsonObject.getString("me_shutter_iso").split(",");
                        if (CameraData.instance.sharpnessValue == 1)
                            CameraData.instance.isoValue = Integer.parseInt(isoShutter[0]);
                        CameraData.instance.shutterValue = Integer.parseInt(isoShutter[1]);
                    }
                    if (index == 12) {
                        CameraData.instance.saturationValue = itemJsonObject.getIntValue("video_stamp");
                    }
                    if (index == 13) {
                        CameraData.instance.contrastValue = itemJsonObject.getIntValue("video_eis");
                    }
                    if (index == 14) {
                        //相机模式
                        CameraData.instance.zoomValue = itemJsonObject.getIntValue("camera_mode");
                        isPhotoMode = (CameraData.instance.zoomValue == 0);
                        updateCameraMode();
                    }
                    // A camera that is already recording gets the recording layout and a 515
                    // message. Otherwise only the side controls are shown, and the button icon
                    // comes from index 14.
                    if (index == 15) {
                        int recStatus = itemJsonObject.getIntValue("rec_status");
                        if (recStatus == 1) {
                            mSivCameraButton.setImageResource(R.drawable.selector_record_stop);
                            mCameraSwitchView.setVisibility(View.GONE);
                            mSivCameraSetting.setVisibility(View.GONE);
                            mIvArrow.setVisibility(View.GONE);
                            mIvMedia.setVisibility(GONE);
                            //相机正在录制
                            jsonMessenger.sendMsgId(515);
                        } else {
                            mCameraSwitchView.setVisibility(View.VISIBLE);
                            mSivCameraSetting.setVisibility(View.VISIBLE);
                            mIvArrow.setVisibility(View.VISIBLE);
                            mIvMedia.setVisibility(VISIBLE);
                        }
                    }
                    if (index == 16) {
                        //拍照质量
                        CameraData.instance.hdrEnabled = "sfine".equals(itemJsonObject.getString("photo_quality"));
                    }
                }
                Log.d("jdoe", "相机参数:" + jsonObject.toString());
                // Runs after the whole array is read, so listeners see the updated CameraData. The
                // camera clock is then set to the phone's local time before the 806 request.
                EventBus.getDefault().post(new EventMessage(EventType.event_get_camera_set, null));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = format.format(System.currentTimeMillis());
                jsonMessenger.sendCommand("camera_clock", date);
                jsonMessenger.sendMsgId(806);
            }
            break;
            // Clears the busy indicator at once instead of waiting for the 5-second fallback.
            case 769:
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
                break;
            // noSdCard is true only when status is exactly "no_sdcard". A missing status gives
            // false.
            case 806: {
                String status = jsonObject.getString("status");
                noSdCard = "no_sdcard".equals(status);
            }
            break;
            default:
                break;
        }
    }


    /**
     * Message 1 ends the busy state and message 2 begins it. The tap handler sends 2 at once and 1
     * after 5 seconds, and replies may send 1 sooner.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mSivCameraButton.setEnabled(true);
                    mIvActivating.setVisibility(GONE);
                    mIvActivating.clearAnimation();
                    break;
                case 2:
                    mSivCameraButton.setEnabled(false);
                    mIvActivating.setVisibility(VISIBLE);
                    mIvActivating.startAnimation(rotateAnimation);
                    break;
            }
        }
    };

    /**
     * Called through the generated binding's debouncing listeners for the four clickable views.
     */
    @OnClick({R.id.siv_camera_button, R.id.siv_camera_setting, R.id.camera_switch_view, R.id.siv_media})
    public void onViewClick(View view) {
        final int id = view.getId();
        if (id == R.id.camera_switch_view) {
            if (ControlActivity.recording) {
                // Assumes the view's context is a ControlActivity. Any other context throws
                // ClassCastException here.
                ControlActivity controlActivity = (ControlActivity) getContext();
                controlActivity.showToast(controlActivity.getString(R.string.stop_record_first));
                return;
            }
            if (isPhotoMode) {
                jsonMessenger.sendCommand("camera_mode", "1");
            } else {
                jsonMessenger.sendCommand("camera_mode", "0");
            }
            // Blocks repeat taps for 2 seconds, or until the mode reply re-enables the switch.
            mCameraSwitchView.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCameraSwitchView.setEnabled(true);
                }
            }, 2000);
        } else if (id == R.id.siv_camera_button) {
            // Does nothing unless the connection was made at start. While recording, either mode
            // sends 514 to stop.
            if (!IdolGuideActivity.connectedOnStart) {
                return;
            }
            if (isPhotoMode) {
                //拍照
                if (ControlActivity.recording) {
                    jsonMessenger.sendMsgId(514);
                } else {
                    takePicture();
                }
            } else {
                //录像
                if (ControlActivity.recording) {
                    jsonMessenger.sendMsgId(514);
                } else {
                    jsonMessenger.sendMsgId(513);
                }
            }
            // Shows the spinner and schedules its removal after 5 seconds, in case no reply clears
            // it sooner.
            mHandler.sendEmptyMessage(2);
            mHandler.sendEmptyMessageDelayed(1, 5000);
        } else if (id == R.id.siv_camera_setting) {
            if (!IdolGuideActivity.connectedOnStart) {
                return;
            }
            // The posted event also reaches this view's own subscriber, which updates the arrow
            // and background.
            settingChecked = !settingChecked;
            if (settingChecked) {
                EventBus.getDefault().post(new EventMessage(EventType.event_camera_set, ClickState.checked));
            } else {
                EventBus.getDefault().post(new EventMessage(EventType.event_camera_set, ClickState.unchecked));
            }
        } else if (id == R.id.siv_media) {
            // When connected, opens the selection dialog with the recording and SD card state.
            // Otherwise it goes straight to local media.
            if (IdolGuideActivity.connectedOnStart) {
                MediaSelectDialog dialog = new MediaSelectDialog(mContext);
                dialog.setStatus(ControlActivity.recording, noSdCard);
                dialog.show();
            } else {
                Intent intent = new Intent(mContext, MediaActivity.class);
                intent.putExtra("isLocal", true);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Keeps the switch and the main button icon consistent with isPhotoMode. It must run after
     * isPhotoMode changes.
     */
    private void updateCameraMode() {
        mCameraSwitchView.setItem(isPhotoMode);
        if (isPhotoMode) {
            mSivCameraButton.setImageResource(R.drawable.selector_take_picture);
        } else {
            mSivCameraButton.setImageResource(R.drawable.selector_record_start);
        }
    }

    /**
     * The reply to 769 is what clears the busy indicator.
     */
    public void takePicture() {
        jsonMessenger.sendMsgId(769);
    }
}
