/*
 * Shows a live camera stream on a GL surface and reacts to control-channel replies by starting or
 * stopping an on-screen recording clock. onCreate builds the timer, the stream handler and the
 * renderer, then starts the shared ControlClient and a voice recognizer, in that order. onResume
 * opens the stream only when the guide screen marked Wi-Fi as ready, and it registers for EventBus
 * messages; onPause disconnects and unregisters. JSON messages from the bus drive the static
 * recording flag. EventMessage posts switch the grid overlay, inflate settings panels or run a
 * photo countdown. onDestroy notifies the device, then tears down the renderer, stream, native
 * libraries, control client and recognizer.
 */
package com.tordezo.mimo.ui.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.view.GridView;
import com.tordezo.apublic.ui.view.VideoRenderer;
import com.tordezo.apublic.utils.ClockTimer;
import com.tordezo.apublic.utils.CountdownTimer;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.mimo.R;
import com.tordezo.mimo.protocol.ControlClient;
import com.tordezo.mimo.protocol.VoiceRecognizer;
import com.tordezo.mimo.setting.CameraSettings;
import com.tordezo.mimo.ui.view.RightCameraControlView;
import com.zennora.DeviceStreamHandler;
import com.zennora.ReceiveCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MimoControlActivity extends BaseActivity implements ReceiveCallback {

    /**
     * Static so other classes can read it; set true on a successful start reply and false when the
     * saved-file message arrives.
     */
    public static boolean recording = false;
    @BindView(R.id.gl_surface_view)
    GLSurfaceView mGlSurfaceView;
    @BindView(R.id.grid_view)
    GridView mGridView;
    @BindView(R.id.iv_rec_icon)
    ImageView mIvRecIcon;
    @BindView(R.id.tv_rec_time_add)
    TextView mTvRecTimeAdd;
    @BindView(R.id.tv_rec_time_sub)
    TextView mTvRecTimeSub;
    @BindView(R.id.record_view)
    LinearLayout mRecordView;
    @BindView(R.id.right_camera_view)
    RightCameraControlView mRightCameraControlView;
    @BindView(R.id.tv_count_down_home)
    TextView mTvCountDown;
    /**
     * Taken from CameraSettings.instance in initControlClient. Its maxDuration and delay strings
     * are parsed when a recording starts and when a photo countdown runs.
     */
    CameraSettings cameraSettings;
    private DeviceStreamHandler device;
    private VideoRenderer renderer;
    private int mVideoWidth;
    private int mVideoHeight;
    private ControlClient controlClient;
    private ClockTimer recordTimer;

    private VoiceRecognizer voiceRecognizer;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_mimo_control;
    }

    @Override
    protected boolean requestHideNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the stream is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order matters: initView needs the bound views for the timer, and initDevice must create
        // device before onResume and onDestroy use it.
        initView();
        initDevice();
        initControlClient();
        initVoiceRecognizer();
    }

    private void initView() {
        // Ties the recording clock to the two time labels and the record icon; each successful
        // start reply re-inits and starts it, and a save message cancels it.
        recordTimer = new ClockTimer(mTvRecTimeAdd, mTvRecTimeSub, mIvRecIcon);
    }

    private void initControlClient() {
        controlClient = ControlClient.getInstance();
        controlClient.start();
        cameraSettings = CameraSettings.instance;
    }

    private void initDevice() {
        device = new DeviceStreamHandler();
        DeviceStreamHandler.initLibs();
        // The renderer is set on the surface before createConnection and is registered as a stream
        // callback next to this activity, so both receive stream callbacks; the last line selects
        // UDP transport for RTSP.
        renderer = new VideoRenderer(mGlSurfaceView, null);
        mGlSurfaceView.setRenderer(renderer);
        device.createConnection(renderer);
        device.addStreamCallback(renderer);
        device.addStreamCallback(this);
        device.setProperty("rtsp_transport", "udp");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wifiReady comes from MimoGuideActivity. The isVideoPlaying check avoids reopening a
        // stream that is already running.
        if (MimoGuideActivity.wifiReady && !device.isVideoPlaying())
            device.openStream(NetConfig.socketUrl);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (device.isVideoPlaying())
            device.disconnect();
        // Pairs with the registration in onResume, so bus events are handled only while the
        // activity is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent before exit closes the client below; sendMessageId drops it if the client was never
        // started.
        controlClient.sendMessageId(258);
        if (null != renderer)
            renderer.release();
        device.removeStreamCallback(this);
        device.stopRecord();
        device.destroyConnection();
        DeviceStreamHandler.uninitLibs();
        controlClient.exit();
        voiceRecognizer.stopListening();
        voiceRecognizer.shutdown();
    }

    /**
     * Runs on the main thread because each case touches views. The cast of msg_id to int throws if
     * the field is missing or is not an Integer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject object) {
        int msg_id = (int) object.get("msg_id");
        switch (msg_id) {
            case 514://record save file notify,and name
                recording = false;
                mRecordView.setVisibility(View.GONE);
                recordTimer.cancel();
                // The saved file name is read from the message's param field.
                showToast("视频已保存" + (String) object.get("param"));
                FeedbackUtil.loadSound(this, R.raw.record);
                break;
            // rval 0 starts the clock; any other value only shows the failure text.
            case 513:
                if (object.getIntValue("rval") == 0) {
                    // Mode 3 of the right control view gives a limited recording: a maxDuration of
                    // "10min" becomes 10, then 600 seconds as the timer's second argument. Other
                    // modes start an open-ended clock from 0.
                    if (mRightCameraControlView.currentMode == 3) {
                        String substring = cameraSettings.maxDuration.replace("min", "");
                        int minutes = Integer.parseInt(substring);
                        recordTimer.init(0, minutes * 60);
                    } else {
                        recordTimer.init(0);
                    }
                    recording = true;
                    mRecordView.setVisibility(View.VISIBLE);
                    recordTimer.start();
                    FeedbackUtil.loadSound(this, R.raw.record);
                } else {
                    //录影失败
                    showToast(getString(R.string.record_fail));
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(EventMessage msg) {
        switch (msg.eventType) {
            case event_set_grid_view:
                // Values 0 to 3 are passed to the grid view; any other stored value leaves it
                // unchanged.
                int gridView = SharedPrefs.getInt("grid_view", 0);
                switch (gridView) {
                    case 0:
                        mGridView.setType(0);
                        break;
                    case 1:
                        mGridView.setType(1);
                        break;
                    case 2:
                        mGridView.setType(2);
                        break;
                    case 3:
                        mGridView.setType(3);
                        break;
                }
                break;
            case mimo_event_click_system_settings:
                if (msg.clickState == ClickState.checked) {
                    // An inflated stub is no longer in the view tree, so the null check skips a
                    // second inflate on later clicks.
                    ViewStub viewStub = findViewById(R.id.settings_view);
                    if (viewStub != null) {
                        viewStub.inflate();
                    }
                }
                break;
            case mimo_event_click_exposure_param:
                if (msg.clickState == ClickState.checked) {
                    ViewStub viewStub = findViewById(R.id.exposure_param_view);
                    if (viewStub != null) {
                        viewStub.inflate();
                    }
                }
                break;
            case mimo_event_take_picture_count_down://拍照定时
                // A delay such as "5s" becomes 5 seconds for the countdown shown in mTvCountDown.
                int seconds = Integer.parseInt(cameraSettings.delay.replace("s", ""));
                new CountdownTimer(mTvCountDown, seconds).start();
                break;
        }
    }

    @Override
    public void onStatus(int width, int height) {
        // Stores half of the reported frame size.
        mVideoWidth = width / 2;
        mVideoHeight = height / 2;
    }

    /**
     * Frame data is ignored here; the renderer is registered as its own callback.
     */
    @Override
    public void onData(int index, byte[] data, int length) {
    }

    /**
     * Posts mimo_event_reset_all_view to the bus for any subscribed views.
     */
    @OnClick(R.id.root_view)
    public void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.root_view) {
            EventBus.getDefault().post(new EventMessage(EventType.mimo_event_reset_all_view, null));
        }
    }

    /**
     * Only the result callback acts, and it just logs the recognised text; errors, pauses and
     * stops are ignored. Listening starts at once and stops in onDestroy.
     */
    private void initVoiceRecognizer() {
        voiceRecognizer = new VoiceRecognizer(this);
        voiceRecognizer.setListener(new VoiceRecognizer.Listener() {
            @Override
            public void onError(final String message) {
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onResult(final VoiceRecognizer.Result result, final String text) {
                Log.d("jdoe", "text:" + text);
            }
        });
        voiceRecognizer.startListening();
    }
}
