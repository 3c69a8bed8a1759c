/*
 * Runs the live flight-control screen. It shows the video stream and turns the on-screen sticks,
 * buttons and map actions into bytes and bits of the shared RemoteController. It also reacts to
 * the aircraft's status reports and JSON replies, which arrive through EventBus on the main
 * thread. Each CameraStatus drives connection tracking, warnings, calibration dialogs, map nodes,
 * waypoint steering and a row in the flight-log table of the current connection. A Handler message
 * is re-armed by every status report and marks the link lost after six silent seconds; the video
 * stream is first opened only when a report arrives. The static pointMode and mapTracking flags
 * are shared with the nested location listener, which uses them to decide whether the phone's
 * position is sent to the aircraft.
 */
package com.tordezo.idol2.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.event.StitchEvent;
import com.tordezo.apublic.map.CoordinateUtil;
import com.tordezo.apublic.map.FlightMapView;
import com.tordezo.apublic.map.LocationCallback;
import com.tordezo.apublic.map.LocationHelper;
import com.tordezo.apublic.map.MapConstants;
import com.tordezo.apublic.map.MapLayer;
import com.tordezo.apublic.map.MapPoint;
import com.tordezo.apublic.map.RouteMapController;
import com.tordezo.apublic.map.RoutePoint;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.view.GridView;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.ui.view.RectView;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.ui.view.VideoRenderer;
import com.tordezo.apublic.ui.view.WorkingTextView;
import com.tordezo.apublic.utils.AirPortBean;
import com.tordezo.apublic.utils.ClockTimer;
import com.tordezo.apublic.utils.CountdownTimer;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.PreviewLayoutUtils;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.apublic.utils.TaskProgress;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol2.R;
import com.tordezo.idol2.airdata.AirDataDbHelper;
import com.tordezo.idol2.airdata.AirDataRecord;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.vision.GestureDetectThread;
import com.tordezo.idol2.vision.TrackingThread;
import com.tordezo.idol2.ui.dialog.ActiveDialog;
import com.tordezo.idol2.ui.dialog.AdjustTipDialog;
import com.tordezo.idol2.ui.dialog.AircraftLightLimitTipDialog;
import com.tordezo.idol2.ui.dialog.AircraftNormalTipDialog;
import com.tordezo.idol2.ui.dialog.AircraftStopDialog;
import com.tordezo.idol2.ui.dialog.AircraftTakeOffDialog;
import com.tordezo.idol2.ui.dialog.HelpGuideDialog;
import com.tordezo.idol2.ui.dialog.SensorTipDialog;
import com.tordezo.idol2.ui.fragment.set.UpdateFragment;
import com.tordezo.idol2.view.AircraftModeViewLevelOne;
import com.tordezo.idol2.view.BatteryView;
import com.tordezo.idol2.view.CameraControlView;
import com.tordezo.idol2.view.CloudControlView;
import com.tordezo.idol2.view.DrawLineView;
import com.tordezo.idol2.view.RockerHideView;
import com.tordezo.idol2.view.TopView;
import com.zennora.DeviceStreamHandler;
import com.zennora.ReceiveCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 控制界面
 */

public class ControlActivity extends BaseActivity implements SensorEventListener, ReceiveCallback {
    //飞行器返回的状态信息
    public static CameraStatus airStatus = new CameraStatus();
    //正在录像
    public static boolean recording = false;
    //处于禁飞区
    public static boolean inNoFlyZone = false;
    //点模式
    public static boolean pointMode = false;
    //地图跟随
    public static boolean mapTracking = false;
    //屏幕宽高
    public int screenWidth, screenHeight;
    //视频宽高
    private int mVideoWidth, mVideoHeight;
    //视频缩放
    private float scaleX, scaleY;

    //音频管理,用于控制媒体音量
    private AudioManager mAudioManager;
    //保存手机的媒体音量,用于返回首页以后恢复
    private int mStreamVolume;

    //首次切换地图时显示地图数据提示
    private boolean firstMapTip = true;
    //第一次连接状态,用于判断连上后操作属于重新连接还是第一次连接
    private boolean firstConnect = true;

    /**
     * Works as a "paused" flag as well as a stick lock: onPause sets it, and onResume reopens the
     * video stream only when it is set and then clears it. While it is set, both stick listeners
     * write the centre value 125 instead of the touch position.
     */
    public boolean rockerLocked;
    //记录遥感档次
    private int rockerSpeed;

    @BindView(R.id.record_view)
    LinearLayout mRecordView;  //录像信息显示
    @BindView(R.id.tv_rec_time)
    TextView mTvRecTime;   //录像时间显示
    @BindView(R.id.iv_rec_icon)
    ImageView mIvRecIcon;  //录像状态图标

    @BindView(R.id.top_view)
    TopView mTopView;

    @BindView(R.id.tv_message)
    TextView mTvMessage;   //调试信息显示

    @BindView(R.id.cloud_view)
    CloudControlView mCloudControlView;//云台控制

    @BindView(R.id.tv_count_down)
    TextView mTvCountDown;  //手势识别的倒计时

    @BindView(R.id.siv_stop)
    StateImageView mSivStop;

    @BindView(R.id.idol_progress_view)
    IdolProgressView mProgressView;

    @BindView(R.id.fl_settings_hide)
    FrameLayout mFrameLayout;  //打开设置时隐藏的容器

    @BindView(R.id.grid_view)
    GridView mGridView;

    @BindView(R.id.left_level_one)
    AircraftModeViewLevelOne mLeftLevelOne;

    /**
     * Last fileSize value seen while returning. 0 means none has been seen yet, so the first value
     * is stored without playing the come-back sound.
     */
    private int lastComeBackLongitude;

    //视频画面
    @BindView(R.id.gl_surface_view)
    GLSurfaceView mGlSurfaceView;
    @BindView(R.id.camera_control_view)
    CameraControlView mCameraControlView;
    @BindView(R.id.rect_view)
    RectView mRectView;
    @BindView(R.id.battery_view)
    BatteryView mBatteryView;
    @BindView(R.id.tv_tracking_go)
    TextView mTvTrackingGo;
    @BindView(R.id.fl_video_view)
    FrameLayout mFrameLayoutVideo;
    /**
     * Alpha blink applied to the low-battery label on the rising edge of the low-battery bit; it
     * is configured at the end of onCreate.
     */
    private AlphaAnimation blinkAnimation;
    private VideoRenderer renderer;
    private AircraftNormalTipDialog normalTipDialog;
    private NormalResultTipDialog resultDialog;

    //遥感
    @BindView(R.id.ll_rocker)
    LinearLayout mLlRocker;  //遥感的整个容器
    @BindView(R.id.rocker_left)
    RockerHideView mRockerLeft;
    @BindView(R.id.rocker_right)
    RockerHideView mRockerRight;
    @BindView(R.id.tv_low_battery)
    TextView mTvLowBattery;
    @BindView(R.id.siv_aircraft_rocker_speed)
    StateImageView mSivAirSpeed;

    //地图
    private MapLayer mapView;

    @BindView(R.id.fl_map_container)
    FrameLayout mFlMapContainer;
    @BindView(R.id.iv_map_switch)
    ImageView mIvMapSwitch;
    @BindView(R.id.ll_map_control)
    LinearLayout mMapControlView;

    @BindView(R.id.siv_map_user_location)
    StateImageView mSivMapUserLocation;
    @BindView(R.id.tv_stitch)
    WorkingTextView mWorkingTextView;
    @BindView(R.id.siv_map_compass)
    StateImageView mSivMapCompass;

    @BindView(R.id.tv_add_point_tip)
    TextView mTvAddPoint;
    @BindView(R.id.draw_line_view)
    DrawLineView mDrawLineView;
    /**
     * Kept as a field so onDestroy can stop locating, detach the map from the listener, and let
     * onSensorChanged read the last phone position.
     */
    private LocationHelper locationService;
    private LocationTracker locationListener;
    private SensorManager sensorManager;
    @BindView(R.id.cb_map_add_point)
    CheckBox mCbAddPoint;
    @BindView(R.id.cb_map_draw)
    CheckBox mCbMapDraw;
    @BindView(R.id.cb_map_start)
    CheckBox mCbMapStart;
    @BindView(R.id.ll_map_type)
    View mLlMapType;
    /**
     * Three-second countdown started by the three/four-finger gesture; when it finishes it takes a
     * picture.
     */
    private CountdownTimer countDownTimer;
    /**
     * Created lazily on the first rectangle selection and reused while its thread is alive.
     */
    private TrackingThread trackingController;
    /**
     * Replaced by a new thread each time hand detection is switched on; it stays null until then.
     */
    private GestureDetectThread detectionController;
    private AdjustTipDialog adjustDialog;
    private AircraftStopDialog stopDialog;
    private AircraftTakeOffDialog takeOffDialog;
    private ClockTimer recordTimer;
    private ActiveDialog activeDialog;
    //飞行器是否在飞行
    private boolean flying;
    /**
     * Previous status.subMode. It lets the subMode 12–15 dialogs open only when the aircraft
     * enters that state, not on every report.
     */
    private byte lastFlightState;
    /**
     * Previous low-battery bit. Comparing it with the new bit shows the label and the return
     * prompt only on a rising edge.
     */
    private boolean lowBattery;
    /**
     * Shared throttle for the wind warning (5000 ms) and the flight voice prompts (6000 ms), so
     * one sound suppresses the other for a while.
     */
    private long lastWarnTime;
    //监控天空端连接状态
    public boolean connected;
    /**
     * Created once, on the first sensor-error report while not flying. No code here resets it to
     * null, so the error dialog opens at most once per activity.
     */
    private SensorTipDialog sensorTipDialog;
    /**
     * Singleton that holds the control bytes and bit fields. It is set in initControl, so the
     * no-fly check and the stick listeners rely on initControl having run first.
     */
    private RemoteController remoteController;
    /**
     * Set when msg_id 808 is sent after the first connection, and cleared by the first 808 reply.
     * Only that reply is checked against the firmware threshold.
     */
    public boolean checkingVersion;
    /**
     * Starts at 101, so a first reading of 0–100 always counts as changed and the battery view is
     * filled on the first valid report.
     */
    private byte lastBattery = 101;     //上次电池电量,用于判断是否需要刷新电池信息
    /**
     * Last calibration subMode shown. A change in it means the aircraft moved to the next
     * calibration step, and the image and sound are refreshed.
     */
    private byte lastCompass = 0;
    //点模式下当前目标航点序号
    private int pointIndex;
    //上一次的地图跟随状态
    private boolean lastMapFlag;


    /**
     * Initialization order matters: the video client exists before onResume and the first status
     * report use it, and RemoteController is set before the no-fly task and the stick listeners
     * use it. EventBus is registered only after those fields are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取音频控制服务,用于控制媒体音量
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Saves the user's media volume so onDestroy can restore it, then raises the volume to 7/8
        // of the maximum with integer division. For example, a maximum of 15 gives 15*7/8 = 105/8
        // = 13.
        mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //进入视频页面以后,将媒体音量设为最大音量的7/8
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 7 / 8, AudioManager.FLAG_PLAY_SOUND);

        initVideo();//视频回传初始化
        initControl();//初始化控制信息
        initView();
        // Runs on a background pool and calls remoteController.applyPreset at its end, which is
        // why it comes after initControl.
        checkNoFlyZone();
        PreviewLayoutUtils.initDimens(this);

        //注册定位信息的接收
        locationService = new LocationHelper(getApplicationContext());
        locationListener = new LocationTracker();
        locationService.startLocating(locationListener);

        EventBus.getDefault().register(this);

        // The help guide is shown once: dismissing it stores guide_help and then shows a
        // completion tip. It is shown only if a connection was made when the app started.
        if (!SharedPrefs.getBoolean("guide_help", false) && IdolGuideActivity.connectedOnStart) {
            final HelpGuideDialog helpGuideDialog = new HelpGuideDialog(this);
            helpGuideDialog.show();
            helpGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPrefs.putBoolean("guide_help", true);
                    new NormalResultTipDialog(ControlActivity.this).setPreventBack(true).showMessage(getString(R.string.guide_complete_tip));
                }
            });
        }
        // Alpha 1.0 to 0.7 and back, 1000 ms per pass, reversed on each of 1000 repeats; this
        // gives the blinking of the low-battery label.
        blinkAnimation = new AlphaAnimation(1.0f, 0.7f);
        blinkAnimation.setRepeatMode(Animation.REVERSE);//取反
        blinkAnimation.setRepeatCount(1000);
        blinkAnimation.setDuration(1000);

    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_control;
    }

    @Override
    protected boolean requestHideNavigation() {
        return true;
    }


    /**
     * Forwards the heading to the map layer's setDefaultHeight. It does nothing until the map has
     * been created by the map-switch event.
     */
    public void setHeading(short heading) {
        if (mapView != null) mapView.setDefaultHeight(heading);
    }

    /**
     * Works out on a worker thread whether the phone's last known position lies inside any no-fly
     * sub-area listed in the air_point.txt asset, and passes the result to RemoteController.
     */
    private void checkNoFlyZone() {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared at the start of each run so a true result from an earlier run does not
                // carry over; any matching sub-area below sets it back to true.
                inNoFlyZone = false;
                //检测当前所处位置是否在禁飞区内
                Location location = CoordinateUtil.getBestLastKnownLocation(ControlActivity.this);
                // With no last known location the whole geometry check is skipped, and applyPreset
                // still receives false.
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // An off-screen AMap view is created only to build polygons and circles and
                    // ask whether they contain the position; it is destroyed once the file has
                    // been read.
                    TextureMapView noFlyMapView = new TextureMapView(ControlActivity.this);
                    AMap noFlyAMap = noFlyMapView.getMap();
                    //采用固定json绘制禁飞区检测
                    try {
                        // Each line of the asset is one JSON AirPortBean. Entries whose centre is
                        // farther than 100000 from the phone by CoordinateUtil.amapDistance are
                        // skipped before their sub-areas are built.
                        InputStream open = getAssets().open("air_point.txt");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(open));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            AirPortBean airPortBean = JSON.parseObject(line, AirPortBean.class);
                            LatLng origin = new LatLng(airPortBean.getLat(), airPortBean.getLng());
                            if (CoordinateUtil.amapDistance(origin, latLng) > 100000) {
                                continue;
                            }


                            List<AirPortBean.SubAreasBean> sub_areas = airPortBean.getSub_areas();

                            if (sub_areas != null) {
                                for (AirPortBean.SubAreasBean sub_area : sub_areas) {
                                    //禁飞区过滤
                                    boolean isNoFly = false;
                                    List<List<List<Double>>> polygon_points = sub_area.getPolygon_points();
                                    if (polygon_points != null) {//多边形节点
                                        // Only the first ring of each polygon is used. Points are
                                        // stored as [longitude, latitude], so index 1 becomes the
                                        // latitude: [116.4, 39.9] becomes LatLng(39.9, 116.4).
                                        List<List<Double>> polygonList = polygon_points.get(0);
                                        PolygonOptions polygonOptions = new PolygonOptions();
                                        for (List<Double> points : polygonList) {
                                            polygonOptions.add(new LatLng(points.get(1), points.get(0)));
                                        }
                                        Polygon polygon = noFlyAMap.addPolygon(polygonOptions);
                                        // Polygons count only when the sub-area's color string
                                        // contains "DE"; circles count whatever their color.
                                        if (sub_area.getColor().contains("DE")) {//禁飞区过滤
                                            isNoFly = polygon.contains(latLng);
                                        }
                                    } else {//圆形
                                        CircleOptions circleOptions = new CircleOptions().radius(sub_area.getRadius())
                                                .center(new LatLng(sub_area.getLat(), sub_area.getLng()));
                                        Circle circle = noFlyAMap.addCircle(circleOptions);
                                        if (circle.contains(latLng)) {//禁飞区过滤
                                            isNoFly = true;
                                        }
                                    }
                                    if (isNoFly) {
                                        // Set to true here; reset at the start of each check.
                                        inNoFlyZone = true;
                                    }
                                }
                            }
                        }
                        // The reader is closed only on the normal path; an IOException skips the
                        // close, prints the trace, and the flag keeps whatever was found up to the
                        // failure.
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    noFlyMapView.onDestroy();
                }
                //将禁飞区检测结果交给遥控数据
                remoteController.applyPreset(inNoFlyZone, IdolGuideActivity.showGuide);
            }
        });
    }

    /**
     * Creates the dialogs and timers, sizes the video frame, and wires the tracking rectangle,
     * gimbal slider, gesture countdown, both sticks and the draw-line view to their actions.
     */
    private void initView() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        adjustDialog = new AdjustTipDialog(this);
        stopDialog = new AircraftStopDialog(this);
        takeOffDialog = new AircraftTakeOffDialog(this);
        resultDialog = new NormalResultTipDialog(this);
        normalTipDialog = new AircraftNormalTipDialog(this);
        activeDialog = new ActiveDialog(this);

        recordTimer = new ClockTimer(mTvRecTime, null, mIvRecIcon);

        //设置视频的实际宽高，全屏显示
        DisplayMetrics metric = new DisplayMetrics();
        // Real metrics include the system bars, which matches the full-screen layout requested by
        // requestHideNavigation.
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        Log.d("jdoe", "宽高:" + screenWidth + "," + screenHeight);

        // The video frame is forced to 16:9 of the screen height and centred. A 1080-pixel-high
        // screen gives a 1920-pixel-wide frame, which can extend past the sides on narrower
        // screens.
        ViewGroup.LayoutParams videoParams = mFrameLayoutVideo.getLayoutParams();
        videoParams.height = screenHeight;
        videoParams.width = screenHeight * 16 / 9;
        ((FrameLayout.LayoutParams) videoParams).gravity = Gravity.CENTER;

        mFrameLayoutVideo.setLayoutParams(videoParams);


        mRectView.setListener(new RectView.RectSelectListener() {
            @Override
            public void onRectSelected(Rect rect) {
                mTvTrackingGo.setVisibility(View.VISIBLE);
                // A tracking thread is started only when none exists or the previous one has
                // ended. Its video size and scale are passed at construction, so later values from
                // onStatus or a layout toggle are not handed to a running thread.
                if (trackingController == null || !trackingController.isAlive()) {
                    trackingController = new TrackingThread(ControlActivity.this, mRectView, mTvTrackingGo, videoClient, remoteController,
                            mVideoWidth, mVideoHeight, mRectView.getWidth(), mRectView.getHeight(), scaleX, scaleY);
                    trackingController.start();
                }
                if (trackingController != null)
                    trackingController.startTracking(rect);
            }
        });
        //云台角度切换
        mCloudControlView.setOnAngleChangeListener(new CloudControlView.OnAngleChangeListener() {
            @Override
            public void onAngleChanged(float angle) {
                // Scales the slider angle by 20 and truncates it to an int before sending: 0.5
                // becomes 10, and -0.37 becomes -7.
                JsonMessenger.getInstance().sendAccValue((int) (angle * 20f));
            }
        });

        //倒计时
        countDownTimer = new CountdownTimer(mTvCountDown, 3);
        // After the countdown takes a picture, the gesture flags are reset three seconds later so
        // another gesture can trigger. detectionController exists at that point because only its
        // gesture callback starts this countdown.
        countDownTimer.setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onCountdownFinished(CountdownTimer timer) {
                mCameraControlView.takePicture();
                mTvCountDown.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GestureDetectThread.actionTriggered = false;
                        detectionController.gestureOneCount = 0;
                        detectionController.gestureThreeFourCount = 0;
                    }
                }, 3000);
            }
        });

        //自定义遥感控件
        mRockerLeft.setBmpRockerBg(BitmapFactory.decodeResource(getResources(), R.drawable.rocker_bg_left));
        // The left stick fills bytes 4 and 5 of the control data; the right stick fills bytes 2
        // and 3. Writes go straight into the array returned by getData.
        mRockerLeft.setListener(new RockerHideView.PositionListener() {
            @Override
            public void onPositionChanged(float x, float y) {
                byte[] data = remoteController.getData();
                if (rockerLocked) {
                    data[4] = 125;
                    data[5] = 125;
                } else {
                    // y is inverted so the top of the stick gives the maximum: (x, y) = (0.5, 0.5)
                    // gives 125, the same value used when locked, and y = 0 gives 250. Values from
                    // 128 to 250 are stored as negative bytes (250 becomes -6) but keep the same
                    // unsigned bits.
                    data[4] = (byte) (int) ((1 - y) * 250f);
                    data[5] = (byte) (int) (x * 250f);
                }
            }
        });
        mRockerRight.setBmpRockerBg(BitmapFactory.decodeResource(getResources(), R.drawable.rocker_bg_right));
        mRockerRight.setListener(new RockerHideView.PositionListener() {
            @Override
            public void onPositionChanged(float x, float y) {
                byte[] data = remoteController.getData();
                if (rockerLocked) {
                    data[2] = 125;
                    data[3] = 125;
                } else {
                    // Same mapping as the left stick: x = 1 gives 250, and the bottom edge (y = 1)
                    // gives 0.
                    data[2] = (byte) (int) (x * 250f);
                    data[3] = (byte) (int) ((1 - y) * 250f);
                }
            }
        });

        // When the finger is lifted, the drawn path is handed to the map layer as route input;
        // pressing does nothing. mapView must already exist, which holds because the draw checkbox
        // is only reachable once the map controls are shown.
        mDrawLineView.setClickDownListener(new DrawLineView.PressListener() {
            @Override
            public void onPress() {
            }

            @Override
            public void onRelease() {
                mapView.setPathMeasure(mDrawLineView.getPathMeasure());
            }
        });

    }

    /**
     * Opens the day's flight database, starts RemoteController with its stored settings, and
     * applies the stick mode and speed preferences to the bits of stateA.
     */
    private void initControl() {
        SimpleDateFormat format = new SimpleDateFormat("_yyyy_MM_dd", Locale.getDefault());
        // The file name comes from the pattern "_yyyy_MM_dd" plus ".db", so each calendar day
        // shares one file. Each connection gets its own table, opened on the first status report.
        flightDb = new AirDataDbHelper(this, format.format(System.currentTimeMillis()) + ".db");

        // Cleared so the connection watchdog is not suppressed by an update flag left over from an
        // earlier session.
        UpdateFragment.updating = false;
        //数据初始化
        remoteController = RemoteController.getInstance();
        // loadSettings runs before start, and two seconds later bit 4 of lightLevel is cleared.
        remoteController.loadSettings();
        remoteController.start();
        clearLightBitDelayed();

        // The rocker_america preference (default true) sets or clears bit 4 of stateA.
        if (SharedPrefs.getBoolean("rocker_america", true))
            remoteController.stateA = remoteController.setBit(remoteController.stateA, 4);
        else
            remoteController.stateA = remoteController.clearBit(remoteController.stateA, 4);

        // Defaults to speed 1, which sets bit 5 of stateA.
        rockerSpeed = SharedPrefs.getInt("rocker_speed", 1);
        //切换遥感档次
        applyRockerSpeed();
        MapConstants.addPointMode = false;
    }

    /**
     * 切换遥感档次
     */

    private void applyRockerSpeed() {
        //切换遥感档次
        if (rockerSpeed == 0) {
            // Speed 0 clears bits 5 and 7, speed 1 sets only bit 5, and speed 2 sets only bit 7.
            // Any other value leaves the bits and the icon unchanged.
            remoteController.stateA = remoteController.clearBit(remoteController.stateA, 5);
            remoteController.stateA = remoteController.clearBit(remoteController.stateA, 7);
            mSivAirSpeed.setImageResource(R.drawable.rocker_speed_0);
        } else if (rockerSpeed == 1) {
            remoteController.stateA = remoteController.setBit(remoteController.stateA, 5);
            remoteController.stateA = remoteController.clearBit(remoteController.stateA, 7);
            mSivAirSpeed.setImageResource(R.drawable.rocker_speed_1);
        } else if (rockerSpeed == 2) {
            remoteController.stateA = remoteController.clearBit(remoteController.stateA, 5);
            remoteController.stateA = remoteController.setBit(remoteController.stateA, 7);
            mSivAirSpeed.setImageResource(R.drawable.rocker_speed_2);
        }
    }

    /**
     * 视频回传初始化
     */
    private void initVideo() {
        // Loads the native stream libraries, lets the GL renderer draw decoded frames, and
        // registers both the renderer and this activity as stream callbacks. The stream itself is
        // opened later by openStream.
        videoClient = new DeviceStreamHandler();
        DeviceStreamHandler.initLibs();
        renderer = new VideoRenderer(mGlSurfaceView, null);

        mGlSurfaceView.setRenderer(renderer);
        videoClient.createConnection(renderer);
        videoClient.addStreamCallback(renderer);
        videoClient.addStreamCallback(this);
        // Selects UDP transport for the RTSP stream before any openStream call.
        videoClient.setProperty("rtsp_transport", "udp");
    }

    /**
     * On the first resume rockerLocked is still false, so no stream is opened here; the first
     * CameraStatus opens it. After a pause, the stream is reopened and the sticks are unlocked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        if (rockerLocked)
            videoClient.openStream(NetConfig.socketUrl);
        rockerLocked = false;
        // The orientation sensor drives the heading of the phone marker on the map; it is
        // unregistered in onPause.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Drops the video connection and locks the sticks at centre while the screen is not visible.
     */
    @Override

    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        videoClient.disconnect();
        rockerLocked = true;
        sensorManager.unregisterListener(this);
    }

    /**
     * Tears down in dependency order: pending handler work first, then the tracking and detection
     * threads, video, map, location, the messaging singletons and EventBus. The flight database is
     * released last.
     */
    @Override
    protected void onDestroy() {
        // Removing pending messages first stops the six-second watchdog from showing disconnect
        // dialogs on an activity being destroyed.
        mHandler.removeCallbacksAndMessages(null);
        recordTimer.cancel();
        stopTracking();
        if (trackingController != null)
            trackingController.stopTracking();
        if (detectionController != null)
            detectionController.stopDetection();
        if (renderer != null)
            renderer.release();
        videoClient.removeStreamCallback(this);
        videoClient.destroyConnection();
        DeviceStreamHandler.uninitLibs();
        if (mapView != null)
            mapView.onDestroy();
        locationService.stop();

        locationListener.setMapView(null);

        //保存飞行器最后的位置
        if (airStatus.fileSize != 0) {
            // Stores the last reported position as the raw scaled integers; initMapLocation
            // divides them by 1e7. A fileSize of 0 skips the save, so the stored position is kept
            // when none was reported.
            SharedPrefs.putInt("air_longitude", airStatus.fileSize);
            SharedPrefs.putInt("air_latitude", airStatus.freeSpace);
        }
        JsonMessenger.getInstance().exit();
        RemoteController.getInstance().exit();
        if (TaskProgress.getInstance().isRunning())
            TaskProgress.getInstance().exit();

        // Unregistering here stops further status reports, so no more rows are written before
        // flightDb.release.
        EventBus.getDefault().unregister(this);

        //恢复进入视频界面前的音量大小
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, AudioManager.FLAG_PLAY_SOUND);
        mTvLowBattery.clearAnimation();

        flightDb.release();
        super.onDestroy();
    }

    /**
     * Handles the map and flight buttons. The clear-route id is checked in a separate if after the
     * chain, so it runs independently of the branches above.
     */
    @OnClick({R.id.iv_map_switch, R.id.siv_map_compass, R.id.siv_map_user_location, R.id.siv_stop, R.id.siv_aircraft_rocker_speed, R.id.siv_map_type_normal, R.id.siv_map_clear_point, R.id.siv_map_type_sate, R.id.siv_map_type})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_map_switch) {
            // Swaps the video frame and the map container between the large and small positions;
            // the large video size is again 16:9 of the screen height.
            PreviewLayoutUtils.toggleLayout(mFrameLayoutVideo, mFlMapContainer, screenHeight * 16 / 9, screenHeight);
            if (firstMapTip) {
                showToast(getString(R.string.map_data_tip));
                firstMapTip = false;
            }
            // Switching views closes the camera settings panel through an event, as if it had been
            // unchecked.
            if (mCameraControlView.settingChecked)
                EventBus.getDefault().post(new EventMessage(EventType.event_camera_set, ClickState.unchecked));
            // Recomputes the scale used by tracking and detection. In the default layout it uses
            // screen height / video height, e.g. 1080/360 = 3. In the other layout it uses the
            // small preview size against the video width and height.
            if (PreviewLayoutUtils.isDefaultLayout) {
                mMapControlView.setVisibility(View.GONE);
                //计算出屏幕的宽高相对于视频的画面如何进行缩放
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metric);
                scaleX = scaleY = metric.heightPixels / (float) mVideoHeight;
            } else {
                mMapControlView.setVisibility(View.VISIBLE);
                scaleX = PreviewLayoutUtils.smallWidth / (float) mVideoWidth;
                scaleY = PreviewLayoutUtils.smallHeight / (float) mVideoHeight;
            }
        } else if (id == R.id.siv_map_compass) {
            mapView.stopAnimation();
        } else if (id == R.id.siv_map_type) {
            if (mLlMapType.getVisibility() == View.VISIBLE) {
                mLlMapType.setVisibility(View.GONE);
            } else {
                mLlMapType.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.siv_map_type_normal) {
            mLlMapType.setVisibility(View.GONE);
            mapView.setClickable(true);
        } else if (id == R.id.siv_map_type_sate) {
            mLlMapType.setVisibility(View.GONE);
            mapView.setClickable(false);
        } else if (id == R.id.siv_map_user_location) {
            // startAnimation runs only when the map's isEmpty returns true; otherwise a "wait for
            // location" toast is shown.
            if (!mapView.isEmpty()) {
                showToast(getString(R.string.wait_location_success));
                return;
            }
            mapView.startAnimation();
        } else if (id == R.id.siv_stop) {
            // After confirmation, the stop command is sent by toggling bit 7 of stateB, so each
            // confirmed press flips that bit.
            stopDialog.showWithCallback(new OnClickCallback() {
                @Override
                public void onClick() {
                    remoteController.stateB = remoteController.toggleBit(remoteController.stateB, 7);
                }
            });
        } else if (id == R.id.siv_aircraft_rocker_speed) {
            // Cycles 0, 1, 2, 0 and stores the result so the next session starts at the same
            // speed.
            rockerSpeed = (++rockerSpeed) % 3;
            applyRockerSpeed();
            SharedPrefs.putInt("rocker_speed", rockerSpeed);
        }

        // Clearing the route is refused while the aircraft reports point mode; the draw checkbox
        // is also unchecked.
        if (id == R.id.siv_map_clear_point) {
            if (pointMode) {
                showToast(getString(R.string.exit_point_mode_fisrt));
                mCbMapDraw.setChecked(false);
                return;
            }
            mapView.clearRoute();
        }
    }

    /**
     * isPressed is false for setChecked calls made by code, including the reverts in this method,
     * so those calls return at once instead of running this logic again.
     */
    @OnCheckedChanged({R.id.cb_map_add_point, R.id.cb_map_draw, R.id.cb_map_start})
    public void onViewChecked(CompoundButton button, boolean isChecked) {
        if (!button.isPressed())
            return;
        int id = button.getId();
        if (id == R.id.cb_map_add_point) {
            if (isChecked) {
                // Adding points and drawing a line both need the map to report isAnimating, and
                // they exclude each other: checking one unchecks the other and hides its overlay.
                if (!mapView.isAnimating()) {
                    showToast(getString(R.string.wait_location_success));
                    mCbAddPoint.setChecked(false);
                    return;
                }
                if (mCbMapDraw.isChecked()) {
                    mDrawLineView.setVisibility(View.GONE);
                    mCbMapDraw.setChecked(false);
                }

                MapConstants.addPointMode = true;
                mTvAddPoint.setVisibility(View.VISIBLE);
            } else {
                mTvAddPoint.setVisibility(View.GONE);
                MapConstants.addPointMode = false;
            }
        } else if (id == R.id.cb_map_draw) {
            if (isChecked) {
                if (!mapView.isAnimating()) {
                    showToast(getString(R.string.wait_location_success));
                    mCbMapDraw.setChecked(false);
                    return;
                }
                if (mCbAddPoint.isChecked()) {
                    mTvAddPoint.setVisibility(View.GONE);
                    mCbAddPoint.setChecked(false);
                    MapConstants.addPointMode = false;
                }
                mDrawLineView.setVisibility(View.VISIBLE);
            } else {
                mDrawLineView.setVisibility(View.GONE);
            }
        } else if (id == R.id.cb_map_start) {
            // The start box never keeps the user's change: a check is reverted to unchecked and an
            // uncheck to checked. Its real state follows the point-mode bit in each CameraStatus.
            // Starting needs at least one node and a flying aircraft; it toggles bit 2 of
            // lightLevel and resets pointIndex. Unchecking toggles the same bit to stop.
            if (isChecked) {
                if (mapView.getNodeCount() > 0) {
                    if (flying) {
                        remoteController.lightLevel = remoteController.toggleBit(remoteController.lightLevel, 2);
                        pointIndex = 0;
                    } else {
                        showToast(getString(R.string.air_star_little));
                    }
                } else {
                    showToast(getString(R.string.draw_point_fisrt));
                }
                mCbMapStart.setChecked(false);
            } else {
                remoteController.lightLevel = remoteController.toggleBit(remoteController.lightLevel, 2);
                mCbMapStart.setChecked(true);
            }
        }
    }

    /**
     * Places the aircraft node at the position saved in onDestroy, e.g. 1164000000 / 1e7 = 116.4;
     * with nothing saved the node starts at 0, 0. It then lets the location listener see the map
     * and adds the phone marker from the last known location.
     */
    private void initMapLocation() {
        mapView.addNodeAnimated(SharedPrefs.getInt("air_longitude", 0) / 1e7, SharedPrefs.getInt("air_latitude", 0) / 1e7, (short) 0, false);
        locationListener.setMapView(mapView);
        Location location = CoordinateUtil.getBestLastKnownLocation(this);
        if (location != null)
            mapView.addMarker(location.getLongitude(), location.getLatitude(), 0);
    }

    /**
     * Reacts to UI events from other views: showing or hiding the map, the settings panel, camera
     * settings, hand detection, the sticks and the grid overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage msg) {
        switch (msg.eventType) {
            case event_map_switch:
                if (msg.clickState.isChecked()) {
                    mIvMapSwitch.setVisibility(View.VISIBLE);
                    // The map is created once, on first use. The gps_china preference, stored on
                    // the first phone location and true by default, picks FlightMapView or
                    // RouteMapController; the latter places nodes only after its ready callback.
                    if (mapView == null) {
                        if (SharedPrefs.getBoolean("gps_china", true)) {
                            mapView = new FlightMapView();
                            mapView.attachTo(this, mFlMapContainer);
                            initMapLocation();
                        } else {
                            mapView = new RouteMapController();
                            mapView.attachTo(this, mFlMapContainer);
                            ((RouteMapController) mapView).setReadyListener(new RouteMapController.MapReadyListener() {
                                @Override
                                public void onReady() {
                                    initMapLocation();
                                }
                            });
                        }
                    }
                    // In the default layout the map container is the view shown or hidden;
                    // otherwise the map is large, so the video frame and GL view are the ones
                    // toggled.
                    if (PreviewLayoutUtils.isDefaultLayout)
                        mFlMapContainer.setVisibility(View.VISIBLE);
                    else {
                        mFrameLayoutVideo.setVisibility(View.VISIBLE);
                        mGlSurfaceView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIvMapSwitch.setVisibility(View.GONE);
                    if (PreviewLayoutUtils.isDefaultLayout)
                        mFlMapContainer.setVisibility(View.GONE);
                    else {
                        mFrameLayoutVideo.setVisibility(View.GONE);
                        mGlSurfaceView.setVisibility(View.GONE);
                    }
                }
                break;
            case event_settings:
                // Opening settings hides the overlay container and, if the map is switched on,
                // whichever map or video view is in the small position; closing settings restores
                // them.
                if (msg.clickState.isChecked()) {
                    mFrameLayout.setVisibility(View.GONE);
                    if (mLeftLevelOne.mapChecked) {
                        if (PreviewLayoutUtils.isDefaultLayout)
                            mFlMapContainer.setVisibility(View.GONE);
                        else {
                            mFrameLayoutVideo.setVisibility(View.GONE);
                            mGlSurfaceView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mFrameLayout.setVisibility(View.VISIBLE);
                    if (mLeftLevelOne.mapChecked) {
                        if (PreviewLayoutUtils.isDefaultLayout)
                            mFlMapContainer.setVisibility(View.VISIBLE);
                        else {
                            mFrameLayoutVideo.setVisibility(View.VISIBLE);
                            mGlSurfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case event_camera_set:
                // Camera settings change only the map controls, and only in the map-large layout,
                // where those controls are shown.
                if (!PreviewLayoutUtils.isDefaultLayout) {
                    if (msg.clickState.isChecked())
                        mMapControlView.setVisibility(View.GONE);
                    else
                        mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
            case event_hand_detection:
                // Each check starts a new detection thread; an uncheck stops the current one if
                // one exists.
                if (msg.clickState.isChecked())
                    startDetection();
                else if (detectionController != null)
                    detectionController.stopDetection();
                break;
            case event_rocker_view:
                if (msg.clickState == ClickState.checked)
                    mLlRocker.setVisibility(View.VISIBLE);
                else
                    mLlRocker.setVisibility(View.GONE);
                break;
            case event_set_grid_view:
                // Grid types 0–3 are passed on; any other stored value leaves the grid unchanged.
                int gridViewType = SharedPrefs.getInt("grid_view", 0);
                switch (gridViewType) {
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
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StitchEvent event) {
        // Shows the stitch progress text with the event's tip, or hides it.
        if (event.show) {
            mWorkingTextView.setVisibility(View.VISIBLE);
            mWorkingTextView.setText(event.tip);
        } else {
            mWorkingTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles JSON replies keyed by msg_id: recording state, picture results, firmware version,
     * panorama abort, gimbal angle and the take-off/land prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {
        int msgId = (int) jsonObject.get("msg_id");

        switch (msgId) {
            case 3:
                // For msg_id 3, only element 15 of the param array is read; any rec_status other
                // than 1 ends the recording display.
                JSONArray array = jsonObject.getJSONArray("param");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject job = array.getJSONObject(i);
                    if (i == 15) {
                        int recStatus = job.getIntValue("rec_status");
                        if (recStatus != 1) {
                            recording = false;
                            recordTimer.cancel();
                            mRecordView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // For msg_id 513, rval 0 starts the recording display and timer from zero and plays
            // the record sound; any other rval shows a failure toast.
            case 513:
                int rval = jsonObject.getIntValue("rval");
                if (rval == 0) {
                    recording = true;
                    mRecordView.setVisibility(View.VISIBLE);
                    recordTimer.init(0);
                    recordTimer.start();
                    FeedbackUtil.loadSound(this, R.raw.record);
                } else {
                    showToast(getString(R.string.record_fail));
                }
                break;
            case 514:
                recording = false;
                mRecordView.setVisibility(View.GONE);
                recordTimer.cancel();
                FeedbackUtil.loadSound(this, R.raw.record);
                break;
            // For msg_id 515 with rval 0, the display resumes with the elapsed time in param: the
            // timer is set to that value and restarted. Other rval values are ignored.
            case 515:
                int recordState = jsonObject.getIntValue("rval");
                if (recordState == 0) {
                    recording = true;
                    mRecordView.setVisibility(View.VISIBLE);
                    int recordedTime = jsonObject.getIntValue("param");
                    recordTimer.init(recordedTime);
                    recordTimer.cancel();
                    recordTimer.start();
                }
                break;
            case 769:
                // For msg_id 769, rval 0 plays the shutter sound; any other value shows the
                // failure toast.
                int result = jsonObject.getIntValue("rval");
                if (result == 0) {
                    String path = (String) jsonObject.get("param");
                    FeedbackUtil.loadSound(this, R.raw.take_picture);
                } else {
                    showToast(getString(R.string.take_picture_fail));
                }
                break;
            // For msg_id 808, the reply is handled only while checkingVersion is set, and the flag
            // is cleared first so later 808 replies are ignored. The digits from
            // StringUtils.getVersionNumber are compared with 20201118; a smaller value shows the
            // update tip.
            case 808:
                if (checkingVersion) {
                    checkingVersion = false;
                    String ambaVersion = jsonObject.getString("ambaVersion");
                    if (ambaVersion != null) {
                        int version = Integer.parseInt(StringUtils.getVersionNumber(ambaVersion));
                        if (version < 20201118) {
                            showVersionTip();
                        }
                    }
                }
                break;
            // For msg_id 817, status -1 shows the abort message and hides the stitch progress
            // text.
            case 817:
                int status = jsonObject.getIntValue("status");
                if (status == -1) {
                    resultDialog.showMessage(getString(R.string.pano_abort));
                    mWorkingTextView.setVisibility(View.GONE);
                }
                break;
            // Converts the reported angle to the slider's range: 0 gives -1, 45 gives 0, and 90
            // gives 1.
            case 818:
                int angle = jsonObject.getIntValue("angle");
                mCloudControlView.setAngle(angle / 45f - 1f);
                break;
            // For msg_id 9999, a flying aircraft gets the landing confirmation (toggles bit 1 of
            // stateB) and a landed one gets the take-off dialog (toggles bit 0). isShowing stops a
            // second copy from stacking.
            case 9999:
                if (flying && !normalTipDialog.isShowing()) {
                    normalTipDialog.showWithConfirm(getString(R.string.air_down_sure), getString(R.string.air_down_tip), R.drawable.icon_take_off,
                            new OnClickCallback() {
                                @Override
                                public void onClick() {
                                    remoteController.stateB = remoteController.toggleBit(remoteController.stateB, 1);
                                }
                            });
                }
                if (!flying && !takeOffDialog.isShowing()) {
                    takeOffDialog.showWithCallback(new OnClickCallback() {
                        @Override
                        public void onClick() {
                            remoteController.stateB = remoteController.toggleBit(remoteController.stateB, 0);
                        }
                    });
                }
                break;
        }
    }


    /**
     * Handles every status report: it drives connection state, prompts, sounds, map nodes,
     * logging, calibration dialogs and waypoint steering. Order matters, since several checks
     * compare with values saved from the previous report further down.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CameraStatus status) {
        //天空端状态回传
        airStatus = status;
        //拉起视频和socket通信
        if (!connected) {
            // Runs on the first report after start or after the watchdog marked the link lost.
            connected = true;
            mLeftLevelOne.setConnect(true);
            IdolGuideActivity.connectedOnStart = true;
            //初次连接不弹框
            if (!firstConnect) {
                // On reconnect a tip is shown and the stream and JSON channel are reopened after a
                // 2000 ms delay. Settings are reloaded, and bit 4 of lightLevel is cleared two
                // seconds later.
                resultDialog.dismiss();
                resultDialog.setPreventBack(true).showMessage(getString(R.string.devices_reconnect_tip_air));
                //连接socket
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoClient.openStream(NetConfig.socketUrl);
                        JsonMessenger.getInstance().init();
                    }
                }, 2000);
                remoteController.loadSettings();
                clearLightBitDelayed();
            } else {
                // On the first connection the stream and JSON channel open at once. A log table
                // named by the time pattern "_HH_mm_ss" is opened and then kept for all later
                // reports, including after reconnects.
                videoClient.openStream(NetConfig.socketUrl);
                JsonMessenger.getInstance().init();
                firstConnect = false;

                SimpleDateFormat format = new SimpleDateFormat("_HH_mm_ss", Locale.getDefault());
                dateTag = format.format(System.currentTimeMillis());
                flightDb.openTable(dateTag);

                //建立连接后检测一次固件版本
                if (airStatus.version < 127) {
                    // A version field below 127 shows the update tip directly. Otherwise msg_id
                    // 808 asks for the version string, and its reply is checked in the JSON
                    // handler.
                    showVersionTip();
                } else {
                    JsonMessenger.getInstance().sendMsgId(808);
                    checkingVersion = true;
                }
            }
        }
        // Watchdog: every report pushes message 1 six seconds ahead, so it fires only after 6000
        // ms with no report.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 6000);

        //停止键显示隐藏
        flying = (status.shootMode & 1) == 1;
        if (flying) {
            // flying comes from bit 0 of shootMode, and the stop button is visible only while
            // flying.
            mSivStop.setVisibility(View.VISIBLE);
        } else {
            mSivStop.setVisibility(View.GONE);
        }

        long current = System.currentTimeMillis();
        // The wind warning uses bit 0 of zoomLevel and plays at most once per 5000 ms, in Chinese
        // or English to match the locale.
        boolean overWind = (status.zoomLevel & 1) == 1;
        //风大提示
        if (flying && overWind && (current - lastWarnTime > 5000)) {
            if (LocaleUtils.isChinese(this)) {
                FeedbackUtil.loadSound(this, R.raw.wind_zh);
            } else {
                FeedbackUtil.loadSound(this, R.raw.wind_en);
            }
            lastWarnTime = current;
        }

        //传感器异常
        if (!flying && ((status.zoomLevel << 1 & 0xff) != 0) && sensorTipDialog == null) {
            // Shifting left and masking with 0xff drops bit 7, so any of bits 0–6 counts as a
            // sensor error: 0x80 gives 0, and 0x04 gives 0x08. It is checked only on the ground.
            sensorTipDialog = new SensorTipDialog(this);
            sensorTipDialog.show();
            sensorTipDialog.showSensorErrors(status.zoomLevel);
        }

        //天空端返回电量低提示
        boolean lowBattery = (status.batteryLevel >> 3 & 1) == 1;
        //判断一键返航和一键降落
        boolean backHome = (status.shootMode >> 5 & 1) == 1;
        // Bit 3 of batteryLevel is the low-battery flag and bit 0 the low-power flag; bits 5 and 7
        // of shootMode mark return-home and auto-landing.
        boolean autoLanding = (status.shootMode >> 7 & 1) == 1;
        //电量低，10s后自动返航
        boolean lowerPower = (status.batteryLevel & 1) == 1;
        // The ten-second return prompt appears only while flying and not already returning, with
        // both battery bits set, and only on the rising edge of the low-battery bit. The cancel
        // button stops the countdown; the return button sends the command at once.
        if (flying && !backHome && lowerPower && lowBattery && !this.lowBattery) {
            final LowBatteryCountdown lowBatteryCountdown = new LowBatteryCountdown(normalTipDialog, 10000, 1000);
            lowBatteryCountdown.start();
            normalTipDialog.showFull(getString(R.string.tip), String.format(getString(R.string.air_low_power_tip), 10), R.drawable.icon_landing,
                    getString(R.string.air_come_back_cancel),
                    new OnClickCallback() {
                        @Override
                        public void onClick() {
                            lowBatteryCountdown.cancel();
                        }
                    },
                    getString(R.string.air_come_back), new OnClickCallback() {
                        @Override
                        public void onClick() {
                            remoteController.stateB = remoteController.toggleBit(remoteController.stateB, 2);
                            lowBatteryCountdown.cancel();
                        }
                    });
            mBatteryView.setLevels(status.iso, status.modeValueA, status.modeValueB);
        }
        // The blinking label changes only on edges of the low-battery bit; the field is updated
        // afterwards so the next report compares against this one.
        if (lowBattery && !this.lowBattery) {
            mTvLowBattery.setVisibility(View.VISIBLE);
            mTvLowBattery.setAnimation(blinkAnimation);
        } else if (!lowBattery && this.lowBattery) {
            mTvLowBattery.clearAnimation();
            mTvLowBattery.setVisibility(View.GONE);
        }

        this.lowBattery = lowBattery;

        // Starting return-home or auto-landing ends a running task and sends msg_id 817.
        if ((backHome || autoLanding) && TaskProgress.getInstance().isRunning()) {
            TaskProgress.getInstance().exit();
            JsonMessenger.getInstance().sendMsgId(817);
        }

        // A falling edge of bit 2 of recordState (follow mode) stops visual tracking.
        boolean followMode = (status.recordState >> 2 & 1) == 1;
        if (lastMapFlag && !followMode) {
            stopTracking();
        }
        lastMapFlag = followMode;

        // While flying, at most one prompt plays every 6000 ms, in this order: forced landing (bit
        // 4 of batteryLevel), return home, auto landing, low battery. lastWarnTime is updated even
        // when no prompt applies.
        boolean lowBatteryForceLand = ((status.batteryLevel >> 4) & 1) == 1;
        if (flying && current - lastWarnTime > 6000) {
            if (lowBatteryForceLand) {
                if (LocaleUtils.isChinese(this)) {
                    FeedbackUtil.loadSound(this, R.raw.force_landing_zh);
                } else {
                    FeedbackUtil.loadSound(this, R.raw.force_landing_en);
                }
            } else if (backHome) {
                if (LocaleUtils.isChinese(this)) {
                    FeedbackUtil.loadSound(this, R.raw.return_zh);
                } else {
                    FeedbackUtil.loadSound(this, R.raw.return_en);
                }
            } else if (autoLanding) {
                if (LocaleUtils.isChinese(this)) {
                    FeedbackUtil.loadSound(this, R.raw.landing_zh);
                } else {
                    FeedbackUtil.loadSound(this, R.raw.landing_en);
                }
            } else if (lowBattery) {
                if (LocaleUtils.isChinese(this)) {
                    FeedbackUtil.loadSound(this, R.raw.battery_low_zh);
                } else {
                    FeedbackUtil.loadSound(this, R.raw.battery_low_en);
                }
            }
            lastWarnTime = current;
        }
        //天空端报电量
        if (status.iso != lastBattery && status.modeValueA != 0 && status.modeValueB != 0) {
            // The battery view is refreshed only when the level changes and both values passed to
            // it with the level are non-zero.
            lastBattery = status.iso;
            mBatteryView.setLevels(status.iso, status.modeValueA, status.modeValueB);
        }

        // fileSize and freeSpace are scaled by 1e7 and passed as longitude and latitude. While
        // returning, the node is placed at maxHeight; otherwise the heading is frameWidth / 100,
        // e.g. 9000 gives 90.
        boolean returnBack = (status.recordState >> 7 & 1) == 1;
        if (mapView != null) {
            if (returnBack) {
                mapView.addNode(status.fileSize / 1e7, status.freeSpace / 1e7, remoteController.maxHeight);
            } else {
                mapView.addNodeAnimated(status.fileSize / 1e7, status.freeSpace / 1e7, (short) (status.frameWidth / 100), PreviewLayoutUtils.isDefaultLayout);
            }
        }

        // While returning, the come-back sound plays each time the reported longitude changes,
        // except for the first value stored.
        if (flying && returnBack && status.fileSize != lastComeBackLongitude) {
            if (lastComeBackLongitude != 0) {
                if (LocaleUtils.isChinese(this)) {
                    FeedbackUtil.loadSound(this, R.raw.come_back_zh);
                } else {
                    FeedbackUtil.loadSound(this, R.raw.come_back_en);
                }
            }
            lastComeBackLongitude = status.fileSize;
        }

        // Every report is written to the connection's table; dateTag is set above before the first
        // insert.
        flightDb.insertRecord(status, dateTag);

        boolean activated = (status.zoomLevel >> 7 & 1) == 1;
        // Bit 7 of zoomLevel opens the activation dialog; when the bit clears while the dialog is
        // open, it switches to the success view.
        if (activated && !activeDialog.isShowing())
            activeDialog.show();
        if (!activated && activeDialog.isShowing()) {
            activeDialog.showActiveSuccess();
        }

        //IMU校准
        int magAdjust = status.batteryLevel >> 6 & 1;
        // Calibration flags sit in bits 5 (six-face), 6 (magnetic) and 7 (horizontal) of
        // batteryLevel, checked in that order. When none is set, an open calibration dialog is
        // closed with a sound.
        int sixAdjust = status.batteryLevel >> 5 & 1;
        int horAdjust = (status.batteryLevel >> 7) & 1;

        //六面IMU校准
        if (sixAdjust == 1) {
            if (!adjustDialog.isShowing()) {
                adjustDialog.showTip(getString(R.string.set_dialog_six_compass), getSixAdjustImage(status.subMode), false, 2);
            } else {
                // During six-face calibration the subMode gives the face, and a change means one
                // face was accepted: the image is updated, confirm is enabled and a sound plays.
                if (lastCompass != status.subMode) {
                    int drawable = getSixAdjustImage(status.subMode);
                    adjustDialog.setImage(drawable);
                    adjustDialog.enableConfirm();
                    FeedbackUtil.loadSound(this, R.raw.dock);
                }
            }
            lastCompass = status.subMode;
        } else if (magAdjust == 1) {
            if (!adjustDialog.isShowing()) {
                adjustDialog.showTip(getString(R.string.set_dialog_mag_compass), R.drawable.anim_horizontall, true, 1);
            } else {
                int drawable;
                switch (status.subMode) {
                    case 7:
                        drawable = R.drawable.anim_horizontall;
                        break;
                    case 8:
                        drawable = R.drawable.anim_vertical;
                        break;
                    default:
                        drawable = 0;
                        break;
                }
                if (lastCompass != status.subMode) {
                    adjustDialog.setIconFromResource(drawable);
                    FeedbackUtil.loadSound(this, R.raw.dock);
                }
            }
            lastCompass = status.subMode;
        } else if (horAdjust == 1) {
            if (!adjustDialog.isShowing()) {
                adjustDialog.showTip(getString(R.string.set_dialog_hor_compass), R.drawable.adjust_hor, false, 0);
            }
        } else {
            if (adjustDialog.isShowing()) {
                adjustDialog.dismiss();
                FeedbackUtil.loadSound(this, R.raw.dock);
            }
        }
        // Bit 2 of recordState turns on map following. The current map point is then sent as the
        // target position, and the phone-location listener stops sending its own position.
        mapTracking = (status.recordState >> 2 & 1) == 1;
        //地图跟随轮询
        if (mapTracking && mapView != null && mapView.getCurrentPoint() != null) {
            // In the map's point pairs, second is the longitude and first the latitude, matching
            // setPosition's (longitude, latitude) order used in LocationTracker.
            remoteController.setPosition((int) (mapView.getCurrentPoint().second * 1e7), (int) (mapView.getCurrentPoint().first * 1e7));
        }

        //开始检测IMU校准
        if ((status.subMode == 12 || status.subMode == 13 || status.subMode == 14) && status.subMode != lastFlightState) {
            // Entering subMode 12, 13 or 14 shows a requirement dialog; closing it toggles bit 1,
            // 3 or 0 of stateA to start six-face, horizontal or magnetic calibration.
            if (status.subMode == 12) {
                resultDialog.setPreventBack(true).showMessageWithListener(getString(R.string.adjust_six_require), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        remoteController.stateA = remoteController.toggleBit(remoteController.stateA, 1);
                    }
                });
            } else if (status.subMode == 13) {
                resultDialog.setPreventBack(true).showMessageWithListener(getString(R.string.adjust_hor_require), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        remoteController.stateA = remoteController.toggleBit(remoteController.stateA, 3);
                    }
                });
            } else {
                resultDialog.setPreventBack(true).showMessageWithListener(getString(R.string.adjust_mag_require), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        remoteController.stateA = remoteController.toggleBit(remoteController.stateA, 0);
                    }
                });
            }
        }

        // Entering subMode 15 shows the light-limit prompt; confirming sets bit 6 of lightLevel
        // and shows a completion message.
        if (status.subMode == 15 && status.subMode != lastFlightState) {
            new AircraftLightLimitTipDialog(this).showMessage(getString(R.string.light_stream_take_off_tip), new OnClickCallback() {
                @Override
                public void onClick() {
                    remoteController.lightLevel = remoteController.setBit(remoteController.lightLevel, 6);
                    resultDialog.showMessage(getString(R.string.light_stream_take_off_complete));
                }
            });
        }

        // Saved only after both subMode checks above have compared against the previous value.
        lastFlightState = status.subMode;
        // Bit 5 of recordState is point mode; it also sets forceSlot and drives the start
        // checkbox.
        pointMode = (status.recordState >> 5 & 1) == 1;
        remoteController.forceSlot = pointMode;
        if (pointMode) {
            if (!mCbMapStart.isChecked()) mCbMapStart.setChecked(true);
            // With no map, or once every point has been passed, the handler returns here, so the
            // debug text below is not refreshed on such reports.
            if (mapView == null || pointIndex >= mapView.getNodeCount()) return;
            // Sends the current waypoint as the target. The first point uses its own heading;
            // later points use the previous point's heading with the current point's weight.
            remoteController.setPosition((int) (mapView.getPoint(pointIndex).second * 1e7), (int) (mapView.getPoint(pointIndex).first * 1e7));
            RoutePoint currentPoint = MapLayer.pointList.get(pointIndex);
            if (pointIndex == 0) {
                remoteController.setOffset(currentPoint.heading, currentPoint.weight);
            } else {
                RoutePoint prevPoint = MapLayer.pointList.get(pointIndex - 1);
                remoteController.setOffset(prevPoint.heading, currentPoint.weight);
            }

            Pair<Double, Double> pointPair = mapView.getPoint(pointIndex);
            double distance = CoordinateUtil.amapDistance(new LatLng(airStatus.freeSpace / 1e7, airStatus.fileSize / 1e7), new LatLng(pointPair.first, pointPair.second));

            // A waypoint counts as reached when the aircraft is within 3 by amapDistance. After
            // the last one, bit 2 of lightLevel is toggled to end point mode.
            if (distance < 3) {
                pointIndex++;
                if (pointIndex >= mapView.getNodeCount())
                    remoteController.lightLevel = remoteController.toggleBit(remoteController.lightLevel, 2); // 到达最后一个点，关闭点模式
            }
        } else {
            if (mCbMapStart.isChecked()) mCbMapStart.setChecked(false);
        }

        //debug模式，显示超声波，fps，航线角
        if (NetConfig.enabled) {
            // In debug mode, shows the ultrasonic value, the decoder fps when a video thread
            // exists, and the route angle divided by 100.
            String msg = "超声波值：" + (int) airStatus.extraValue;
            if (videoClient.getVideoThread() != null)
                msg += "\nfps：" + (int) videoClient.getVideoThread().getFps();
            msg += "\n航线角：" + airStatus.frameWidth / 100;
            mTvMessage.setText(msg);
        }
    }

    /**
     * Maps six-face calibration subModes 1–6 to step images, with subModes 4 and 5 mapped to
     * images 5 and 4. Any other subMode gives 0.
     */
    private int getSixAdjustImage(int subMode) {
        int drawable;
        switch (subMode) {
            case 1:
                drawable = R.drawable.adjust_1;
                break;
            case 2:
                drawable = R.drawable.adjust_2;
                break;
            case 3:
                drawable = R.drawable.adjust_3;
                break;
            case 5:
                drawable = R.drawable.adjust_4;
                break;
            case 4:
                drawable = R.drawable.adjust_5;
                break;
            case 6:
                drawable = R.drawable.adjust_6;
                break;
            default:
                drawable = 0;
        }
        return drawable;
    }

    /**
     * Receives phone locations. As a static class it can read only the static flags, so pointMode
     * and mapTracking are what tell it whether the phone's position may be sent.
     */
    private static class LocationTracker implements LocationCallback {
        MapLayer mapView;
        public double longitude;
        public double latitude;
        boolean firstFix = true;

        public void setMapView(MapLayer map) {
            this.mapView = map;
        }

        @Override
        public void onLocation(Location location) {
            double lon = location.getLongitude();
            double lat = location.getLatitude();
            if (firstFix) {
                firstFix = false;
                // On the first location only, it stores whether AMap data is available at that
                // point; this later chooses the map type.
                SharedPrefs.putBoolean("gps_china", CoordinateConverter.isAMapDataAvailable(lat, lon));
            }
            this.longitude = lon;
            this.latitude = lat;

            // The phone's position is sent only outside point mode, and not while map following
            // already supplies a point.
            if (!pointMode) {
                if (mapTracking && mapView != null && mapView.getCurrentPoint() != null)
                    return;
                // Scaled by 1e7 and truncated: 116.4 becomes 1164000000, and 180 becomes
                // 1800000000, which still fits in an int.
                int longitude = (int) (lon * 1e7);
                int lantitude = (int) (lat * 1e7);
                RemoteController.getInstance().setPosition(longitude, lantitude);
            }
        }

        @Override
        public void onProviderStatus(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderAvailability(int available) {

        }
    }

    /**
     * Starts a new gesture-detection thread with the current video size and scale. Both callbacks
     * may run off the UI thread, so the countdown is started through runOnUiThread.
     */
    private void startDetection() {
        detectionController = new GestureDetectThread(this, mRectView, videoClient);
        detectionController.configure(mVideoWidth, mVideoHeight, scaleX, scaleY, new GestureDetectThread.GestureListener() {
            @Override
            public void onGestureThreeFourDetected() {
                ControlActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownTimer.start();
                    }
                });
            }

            @Override
            public void onGestureOneDetected() {
                // A one-finger gesture toggles bit 1 of stateB and plays a sound. actionTriggered
                // is reset after 5000 ms so the gesture can fire again.
                mTvCountDown.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GestureDetectThread.actionTriggered = false;
                    }
                }, 5000);
                remoteController.stateB = remoteController.toggleBit(remoteController.stateB, 1);
                FeedbackUtil.loadSound(ControlActivity.this, R.raw.detection);
            }
        });
        detectionController.start();
    }

    /**
     * Watchdog target for message 1. It is ignored while a firmware update runs; otherwise it
     * marks the link lost, closes the JSON channel and video, and shows a message that depends on
     * whether the aircraft was flying.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !UpdateFragment.updating) {
                connected = false;
                mLeftLevelOne.setConnect(false);
                JsonMessenger.getInstance().exit();
                videoClient.disconnect();
                resultDialog.dismiss();
                if (flying)
                    resultDialog.setPreventBack(true).showMessage(getString(R.string.devices_disconnect_tip_air));
                else
                    resultDialog.setPreventBack(true).showMessage(getString(R.string.devices_disconnect_tip_air1));
                mTopView.setTip(getString(R.string.air_not_connect), 2);
            }
        }
    };


    /**
     * Raw stream data is not used here; the renderer gets the frames through its own callback.
     */
    @Override
    public void onData(int id, byte[] data, int len) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the azimuth in degrees. It turns the phone marker
        // at the last received location, or at 0, 0 before any location.
        float[] orientation = event.values;
        if (mapView != null)
            mapView.addMarker(locationListener.longitude, locationListener.latitude, orientation[0]);
    }

    @Override
    public void onStatus(int width, int height) {
        // The video is taken at half the reported size, e.g. 1280x720 gives 640x360. Both scales
        // are then screen height / 360, so 3 on a 1080-pixel screen.
        mVideoWidth = width / 2;
        mVideoHeight = height / 2;

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        scaleX = metric.heightPixels / (float) mVideoHeight;
        scaleY = metric.heightPixels / (float) mVideoHeight;
    }

    public void stopTracking() {
        // Disables drawing the tracking rectangle, hides the go label, and stops the tracking
        // thread if one exists.
        mRectView.drawEnabled = false;
        mTvTrackingGo.setVisibility(View.GONE);
        if (trackingController != null)
            trackingController.stopTracking();
    }


    /**
     * 低电量自动返航倒计时
     */
    private class LowBatteryCountdown extends CountDownTimer {
        /**
         * Ten-second countdown started by the low-battery prompt. Each tick rewrites the message
         * with whole seconds left (about 9999 ms shows 9), and the finish closes the dialog and
         * toggles bit 2 of stateB, like the return button.
         */
        AircraftNormalTipDialog tipDialog;

        public LowBatteryCountdown(AircraftNormalTipDialog tipDialog, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.tipDialog = tipDialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tipDialog.setMessage(String.format(getString(R.string.air_low_power_tip), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            tipDialog.dismiss();
            remoteController.stateB = remoteController.toggleBit(remoteController.stateB, 2);
        }
    }

    /**
     * Rebuilds past return flights from a log table and draws them as route segments; a map must
     * already be open.
     */
    public void drawFlightRoute(String dbPath, String table) {
        if (mapView == null) {
            showToast(getString(R.string.open_map_first));
            return;
        }
        List<List<MapPoint>> flightRoutes = new ArrayList<>();
        AirDataDbHelper dbHelper = new AirDataDbHelper(this, dbPath);
        List<AirDataRecord> records = dbHelper.queryRecords(table);
        List<MapPoint> currentRoute = new ArrayList<>();
        boolean lastState = false;
        for (AirDataRecord record : records) {
            String pointRecord = record.getStatusSystem();
            // Status columns are hex strings, and four-character values keep their last two
            // digits: "0x81" becomes "81", which parses to 129.
            if (pointRecord.length() == 4)
                pointRecord = pointRecord.substring(2, 4);
            int recordStatus = Integer.parseInt(pointRecord, 16);
            boolean returnBack = (recordStatus & 0x01) == 1;
            String lineRecord = record.getStatusOther();
            if (lineRecord.length() == 4)
                lineRecord = lineRecord.substring(2, 4);
            boolean mapStatus = (Integer.parseInt(lineRecord, 16) & 1) == 1;
            // A new segment starts when bit 0 of statusSystem rises while bit 0 of statusOther is
            // set. Points that come before the first such rise go into a list that is never added
            // to flightRoutes.
            if (mapStatus && !lastState && returnBack) {
                currentRoute = new ArrayList<>();
                flightRoutes.add(currentRoute);
            }
            String airStatus = record.getStatusAir();
            if (airStatus.length() == 4)
                airStatus = airStatus.substring(2, 4);
            boolean speedRecord = (Integer.parseInt(airStatus, 16) >> 7 & 1) == 0;
            // A point is kept only while both flags are set and bit 7 of the statusAir value is
            // clear.
            if (mapStatus && returnBack && speedRecord) {
                currentRoute.add(new MapPoint(record.latitude, record.longitude, record.degree));
            }
            // When the return flag falls with the map flag set, a 0, 0, 0 point is appended to the
            // current segment.
            if (mapStatus && lastState && !returnBack) {
                currentRoute.add(new MapPoint(0, 0, 0));
            }
            lastState = returnBack;
        }
        // Draws the segments, or shows a "no flight detected" toast when no rising edge was found.
        if (flightRoutes.size() > 0)
            mapView.drawRoute(flightRoutes, this);
        else
            showToast(getString(R.string.not_detection_fly));
    }

    /**
     * 当前连接记录飞行数据使用的表名
     */
    private String dateTag = "table";

    /**
     * Opened per day in initControl; each connection's table is chosen on the first status report,
     * and it is released in onDestroy.
     */
    private AirDataDbHelper flightDb;

    /**
     * Public so the tracking and gesture threads can be given the same stream client that feeds
     * the renderer.
     */
    public DeviceStreamHandler videoClient;

    /**
     * 延时2秒后清除lightLevel的第4位
     */
    private void clearLightBitDelayed() {
        // Posted on a view's message queue, so the clear runs on the UI thread two seconds after
        // loading settings.
        mTvCountDown.postDelayed(new Runnable() {
            @Override
            public void run() {
                remoteController.lightLevel = remoteController.clearBit(remoteController.lightLevel, 4);
            }
        }, 2000);
    }

    /**
     * 固件版本过低，弹窗提示
     */
    private void showVersionTip() {
        // Prevents back-dismissal; when the user closes the tip, the top view opens its settings
        // dialog so an update can be started.
        new NormalResultTipDialog(this).setPreventBack(true).showMessageWithListener(getString(R.string.new_version_tip), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mTopView.showSettingsDialog();
            }
        });
    }

}
