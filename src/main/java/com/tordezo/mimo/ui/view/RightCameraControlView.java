/*
 * A right-hand control panel that drives a remote camera through the shared ControlClient. A
 * vertical wheel picks the camera mode, a shutter button takes a picture or starts and stops
 * recording, and a media button opens the gallery. Camera replies arrive as JSONObject events on
 * the main thread. onMessageEvent uses them to update the current mode, the button icon and the
 * wheel, fill the shared CameraSettings, and repost it on EventBus so other views refresh. A mode
 * picked on the wheel is sent as a "camera_mode" command, and the wheel stays locked until the
 * camera confirms or a 5-second timeout rolls it back.
 */
package com.tordezo.mimo.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.ui.spinnerwheel.WheelView;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelChangedListener;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelClickedListener;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelScrollListener;
import com.tordezo.apublic.ui.spinnerwheel.WheelVerticalView;
import com.tordezo.apublic.ui.spinnerwheel.adapters.ArrayWheelAdapter;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.mimo.R;
import com.tordezo.mimo.protocol.ControlClient;
import com.tordezo.mimo.setting.CameraSettings;
import com.tordezo.mimo.ui.activity.MimoControlActivity;
import com.tordezo.mimo.ui.activity.MimoGuideActivity;

import java.io.File;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Class RightCameraControlView<br>
 * @PURPOSE用于控制相机 设置相机的各模式 以及相机拍照 录像 延时拍摄等功能<br>
 */

public class RightCameraControlView extends FrameLayout {

    /**
     * Singleton client shared with the rest of the app; every command and the received token go
     * through it.
     */
    private ControlClient cameraController;
    private Context mContext;
    @BindView(R.id.siv_track)
    ImageView mSivTrack;
    @BindView(R.id.siv_switch)
    ImageView mSivSwitch;
    @BindView(R.id.siv_camera_button)
    ImageView mSivCameraButton;
    @BindView(R.id.iv_activating)
    ImageView mIvActivating;
    @BindView(R.id.siv_center)
    ImageView mSivCenter;
    @BindView(R.id.siv_media)
    ImageView mSivMedia;
    /**
     * Looked up by id in initView rather than bound by ButterKnife, so it is null until the view
     * is first attached.
     */
    private WheelVerticalView wheelView;
    private ArrayWheelAdapter<String> wheelAdapter;


    /**
     * Turns the image around its own center once per second, repeated 1000 times; handler message
     * 2 starts it and message 1 clears it.
     */
    private RotateAnimation rotateAnimation;

    public RightCameraControlView(Context context) {
        super(context);
        init(context);
    }

    public RightCameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        cameraController = ControlClient.getInstance();
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(1000);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // EventBus throws if the same subscriber registers twice, and onAttachedToWindow registers
        // too, so both places check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @BindView fields and click handlers through
        // RightCameraControlView_ViewBinding; those fields are null before inflation finishes.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow unregisters, so a view that is attached again would otherwise stop
        // getting camera replies.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        // Must be set before any click or reply arrives, since onViewClick and applyCameraMode
        // dereference it.
        cameraState = CameraSettings.instance;
    }

    private void initView() {
        wheelView = (WheelVerticalView) findViewById(R.id.wheel_vertical_view);
        // The wheel position is sent as the mode number, so this array's order must match the
        // modes 0 to 4 that applyCameraMode handles.
        String[] needString = getResources().getStringArray(R.array.wheel_vertical);
        wheelAdapter = new ArrayWheelAdapter<String>(getContext(), needString);
        wheelAdapter.setItemResource(R.layout.wheel_vertical_item);
        wheelAdapter.setItemTextResource(R.id.vertical_wheel_text);
        wheelAdapter.configure();
        wheelAdapter.setTextColor(getResources().getColor(R.color.my_text));
        wheelView.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onClicked(WheelView wheel, int itemIndex) {
                // Clicking only scrolls the wheel; the command is sent when that scroll finishes.
                wheelView.setCurrentItem(itemIndex, true);
            }
        });
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // False during a debounceWheel window, so a scroll the code starts itself to show
                // a reply does not echo back as a new command.
                if (modeChangeAllowed) {
                    cameraController.sendCommand("camera_mode", String.valueOf(wheel.getCurrentItem()));
                    // Message 3 rolls the wheel back to currentMode unless a "camera_mode"
                    // confirmation (msg_id 2) removes it within 5 seconds; the wheel stays
                    // disabled until one of the two happens.
                    mHandler.sendEmptyMessageDelayed(3, 5000);
                    wheelView.setEnabled(false);
                }
            }
        });
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Lets the adapter style the highlighted item.
                wheelAdapter.setCurrentIndex(newValue);
            }
        });
        wheelView.setViewAdapter(wheelAdapter);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending timeout so it cannot touch the wheel after detach.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(EventMessage eventMessage) {
        // applyCameraMode posts these events, so each confirmed mode also switches the shutter
        // icon between picture and record.
        switch (eventMessage.eventType) {
            case mimo_event_wheel_photo_pano:
            case mimo_event_wheel_photo_normal:
                mSivCameraButton.setImageResource(R.drawable.mimo_icon_take_picture);
                break;
            case mimo_event_wheel_video_normal:
            case mimo_event_wheel_photo_slow_motion:
            case mimo_event_wheel_photo_time_lapse:
                mSivCameraButton.setImageResource(R.drawable.mimo_icon_record_start);
                break;
        }
    }

    CameraSettings cameraState;
    /**
     * Cleared by debounceWheel for 500 ms, during which wheel scrolls send no command.
     */
    private boolean modeChangeAllowed = true;
    /**
     * Last mode reported by the camera; the shutter button and the timeout rollback both use it,
     * not the wheel's position.
     */
    public int currentMode = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {

        // The cast needs msg_id to be present and an Integer; a missing key unboxes null and
        // throws.
        int msgId = (int) jsonObject.get("msg_id");
        switch (msgId) {
            case 257: // token received, then query the camera state
                // The token is stored on the client, and a state query (815) follows at once, so
                // the first state reply comes right after the handshake.
                cameraController.token = (int) jsonObject.get("param");
                cameraController.sendMessageId(815);
                break;
            case 815: { // camera state
                currentMode = jsonObject.getIntValue("param");
                // Called before setCurrentItem, so the scroll that shows the camera's mode is not
                // sent back as a mode change.
                debounceWheel();
                wheelView.setCurrentItem(currentMode);
                applyCameraMode(jsonObject, currentMode);

                // After each state reply the phone's current local time, formatted like
                // "yyyy-MM-dd HH:mm:ss", is pushed to the camera's clock.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
                cameraController.sendCommand("camera_clock", date);
            }
            break;
            case 513: { // recording started
                // Only rval 0 changes the icon and locks the wheel; any other value leaves both as
                // they were.
                int rval = jsonObject.getIntValue("rval");
                if (rval == 0) {
                    mSivCameraButton.setImageResource(R.drawable.btn_record_normal_stop);
                    // The wheel stays locked while recording, so the mode cannot change
                    // mid-recording; msg_id 514 unlocks it.
                    wheelView.setEnabled(false);
                }
            }
            break;
            case 514: { // recording stopped
                mSivCameraButton.setImageResource(R.drawable.btn_record_normal_start);
                wheelView.setEnabled(true);
            }
            break;
            case 769: { // picture taken
                // Only in photo mode is param read as a file name for the thumbnail.
                if (currentMode == 0) {
                    String fileName = (String) jsonObject.get("param");
                    if (fileName != null) {
                        // Characters 11 to 21 become a folder and everything after index 22 the
                        // file name, so the character at 22 is dropped; a name shorter than 23
                        // characters throws.
                        fileName = fileName.substring(11, 22) + "/" + fileName.substring(23);
                        ImageLoader.loadThumbnail(getContext(), AppPaths.MEDIA_BASE + File.separator + fileName, mSivMedia);
                    }
                    // The shutter sound plays even when no file name came back.
                    FeedbackUtil.loadSound(getContext(), R.raw.take_picture);
                }
            }
            break;
            case 2: // setting applied
                // Confirms a change sent from the wheel: unlock the wheel, cancel the rollback
                // timeout and adopt the mode the camera reports.
                if ("camera_mode".equals(jsonObject.getString("type"))) {
                    Log.d("devuser", "切换了相机模式:" + jsonObject.toString());
                    wheelView.setEnabled(true);
                    mHandler.removeMessages(3);
                    // getInteger returns null for a missing key, and unboxing that throws.
                    currentMode = (int) jsonObject.getInteger("param");
                    applyCameraMode(jsonObject, currentMode);
                }
                break;

        }
    }

    @OnClick(value = {
            R.id.siv_track,
            R.id.siv_switch,
            R.id.siv_camera_button,
            R.id.siv_center,
            R.id.siv_media
    })
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.siv_track: //跟踪
                break;
            case R.id.siv_switch:
                break;
            case R.id.siv_camera_button: //拍照->录像->停止录像
                // In photo mode a non-"0s" self-timer first posts a countdown event, but the
                // picture command is sent right away either way; delay must be non-null, and
                // applyCameraMode sets it from photo_selftimer.
                if (currentMode == 0) {
                    if (!cameraState.delay.equals("0s")) {
                        EventBus.getDefault().post(new EventMessage(EventType.mimo_event_take_picture_count_down, null));
                    }
                    cameraController.sendMessageId(769);
                } else if (currentMode != 4) {
                    if (MimoControlActivity.recording) {
                        cameraController.sendMessageId(514);
                    } else {
                        cameraController.sendMessageId(513);
                    }
                }
                break;
            case R.id.siv_center://对中
                break;
            case R.id.siv_media:
                Intent intent = new Intent(mContext, MediaActivity.class);
                // With Wi-Fi not ready, the media screen is told to show local files.
                intent.putExtra("isLocal", !MimoGuideActivity.wifiReady);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Reads the keys for the given mode from the same reply into cameraState, then posts the mode
     * event. A mode outside 0 to 4 skips the switch, but the reset event and cameraState are still
     * posted for the other views.
     */
    private void applyCameraMode(JSONObject jsonObject, int mode) {
        switch (mode) {
            case 0://照片
                cameraState.delay = jsonObject.getString("photo_selftimer");
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_wheel_photo_normal, null));
                break;
            case 1://录像
                String resolution = jsonObject.getString("video_resolution");
                // One resolution string gives both the resolution label and the frame-rate label.
                cameraState.resolution = ControlClient.toResolutionLabel(resolution);
                cameraState.frameRate = ControlClient.toFrameRateLabel(resolution);
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_wheel_video_normal, null));
                break;
            case 2://慢动作
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_wheel_photo_slow_motion, null));
                break;
            case 3://延时拍摄
                cameraState.recordMode = jsonObject.getString("timelapse_mode");
                cameraState.shootInterval = jsonObject.getString("timelapse_interval");
                cameraState.maxDuration = jsonObject.getString("timelapse_duratime");
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_wheel_photo_time_lapse, null));
                break;
            case 4: //全景
                cameraState.shutterAngle = jsonObject.getString("panoram");
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_wheel_photo_pano, null));
                break;
        }
        EventBus.getDefault().post(new EventMessage(EventType.mimo_event_reset_all_view, null));
        EventBus.getDefault().post(cameraState);

    }

    /**
     * Blocks mode commands for 500 ms, then re-enables the wheel; a rollback or a state reply
     * therefore always leaves the wheel enabled afterwards.
     */
    private void debounceWheel() {
        modeChangeAllowed = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                wheelView.setEnabled(true);
                modeChangeAllowed = true;
            }
        }, 500);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //normal
                    mSivCameraButton.setEnabled(true);
                    mIvActivating.setVisibility(View.GONE);
                    mIvActivating.clearAnimation();
                    break;
                case 2:
                    //processing
                    mSivCameraButton.setEnabled(false);
                    mIvActivating.setVisibility(View.VISIBLE);
                    mIvActivating.startAnimation(rotateAnimation);
                    break;
                case 3:
                    debounceWheel();
                    // Debounced first, so the animated rollback to the last confirmed mode does
                    // not send a command.
                    wheelView.setCurrentItem(currentMode, true);
                    break;
            }

        }
    };
}
