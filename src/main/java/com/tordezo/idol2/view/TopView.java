/*
 * Status bar view that shows values from CameraStatus events, a colored status tip, a Wi-Fi signal
 * level and a storage percentage. While attached to a window it is registered with the default
 * EventBus, and its three main-thread subscribers split the work. CameraStatus events fill the
 * numeric fields and, through updateStatus and setTip, the tip. Signal-refresh EventMessages
 * update the Wi-Fi icon, and every third one sends message 806 through JsonMessenger. A JSONObject
 * reply to 806 updates the memory text and sends 815, whose reply stores the ssid. The view must
 * be created with a ControlActivity as its context.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;
import com.tordezo.idol2.ui.dialog.AircraftSettingsDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopView extends FrameLayout {

    @BindView(R.id.tv_speed)
    TextView mTvSpeed;
    @BindView(R.id.tv_distance)
    TextView mTvDistance;
    @BindView(R.id.tv_height)
    TextView mTvHeight;
    @BindView(R.id.tv_moon)
    TextView mTvMoon;
    @BindView(R.id.tv_battery)
    TextView mTvBattery;
    @BindView(R.id.tv_status)
    TextView mTvStatus;
    @BindView(R.id.tv_memory)
    TextView mTvMemory;
    @BindView(R.id.iv_wifi)
    ImageView mIvWifi;
    @BindView(R.id.ll_tip)
    LinearLayout mLlTip;
    @BindView(R.id.tv_unit_1)
    TextView mTvUnit1;
    @BindView(R.id.tv_unit_2)
    TextView mTvUnit2;
    @BindView(R.id.tv_unit_3)
    TextView mTvUnit3;
    @BindView(R.id.tv_wifi)
    TextView mTvWifi;

    /**
     * Created once in init and reused by both the settings button and showSettingsDialog.
     */
    private AircraftSettingsDialog settingsDialog;
    private ControlActivity activity;
    private WifiManager wifiManager;
    private String ssid;
    /**
     * Background level last applied by setTip; -1 matches none of the levels 0 to 2, so the first
     * setTip call always sets a background.
     */
    private int tipLevel = -1;

    public TopView(Context context) {
        super(context);
        init(context);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so events reach the subscribers only
        // while the view is attached.
        EventBus.getDefault().register(this);
    }

    int mCount = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CameraStatus status) {
        // The unit labels are revealed on the first status event; checking mTvUnit1 alone is
        // enough because all three are always made visible together.
        if (mTvUnit1.getVisibility() != View.VISIBLE) {
            mTvUnit1.setVisibility(VISIBLE);
            mTvUnit2.setVisibility(VISIBLE);
            mTvUnit3.setVisibility(VISIBLE);
        }

        // Takes whichever of the two fields has the larger magnitude, keeping its sign;
        // connectionState -25 and powerState 12 give -25, shown as "-2.5".
        byte speed = Math.abs(status.connectionState) > Math.abs(status.powerState) ?
                status.connectionState : status.powerState;
        mTvSpeed.setText(String.valueOf((speed) / 10f));
        mTvDistance.setText(String.valueOf(status.frameRate));
        // Stored in tenths, so frameHeight 123 is shown as "12.3".
        mTvHeight.setText(String.valueOf(status.frameHeight / 10f));
        mTvMoon.setText(String.valueOf(status.colorMode));
        mTvBattery.setText(String.valueOf(status.iso) + "%");

        // The three bytes are read as bit fields by updateStatus, in this order.
        updateStatus(status.shootMode, status.recordState, status.batteryLevel);
    }

    /**
     * Counts refresh events so that only every third one sends message 806.
     */
    private int refreshCount = 0;
    /**
     * Counts every updateWifiLevel call, whatever the signal, to space out the low-signal sound.
     */
    private int signalWarnCount = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (event.eventType == EventType.event_refresh_signal) {
            // While the guide is shown, the signal is fetched over HTTP; otherwise it comes from
            // the phone's own Wi-Fi connection.
            if (IdolGuideActivity.showGuide) {
                getRssi();
            } else {
                // Shifts dBm into a positive scale: -62 dBm becomes 38.
                updateWifiLevel(wifiManager.getConnectionInfo().getRssi() + 100);
            }

            // Pre-increment makes the 3rd, 6th, 9th and later multiples of three send the request.
            if (++refreshCount % 3 == 0) {
                JsonMessenger.getInstance().sendMsgId(806);
            }
        }
    }

    /**
     * Expects the +100 shifted value; 38 fails the first test and passes the second, so the icon
     * gets level 3, and anything 25 or below gets level 0.
     */
    private void updateWifiLevel(int rssi) {
        if (rssi > 40) {
            mIvWifi.setImageLevel(4);
        } else if (rssi > 35) {
            mIvWifi.setImageLevel(3);
        } else if (rssi > 30) {
            mIvWifi.setImageLevel(2);
        } else if (rssi > 25) {
            mIvWifi.setImageLevel(1);
        } else {
            mIvWifi.setImageLevel(0);
        }

        mTvWifi.setText(String.valueOf(rssi));

        // The sound plays only when a low reading falls on a call whose counter is a multiple of
        // 6, so with a steadily low signal it repeats every sixth refresh.
        if (rssi <= 25 && signalWarnCount % 6 == 0) {
            Context context = getContext();
            if (LocaleUtils.isChinese(context)) {
                FeedbackUtil.loadSound(context, R.raw.signal_low_zh);
            } else {
                FeedbackUtil.loadSound(context, R.raw.signal_low_en);
            }
        }
        signalWarnCount++;
    }

    private void getRssi() {
        // Port and path are fixed; only the host comes from NetConfig.
        String url = "http://" + NetConfig.altHost + ":8001/goform/WifiRssi";

        new OkHttpClient().newCall(new Request.Builder()
                .url(url)
                .get()
                .build()).enqueue(new Callback() {
            // Network failures are ignored, so the icon keeps its previous level.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The reply's "result" field gets the same +100 shift as the local reading;
                    // OkHttp runs this callback off the main thread, so the view update is posted
                    // to the activity's UI thread. A parse error or missing field is swallowed by
                    // the catch.
                    JSONObject jsonObject = (JSONObject) JSONObject.parse(response.body().string());
                    if (jsonObject != null) {
                        int rssi = jsonObject.getInteger("result") + 100;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateWifiLevel(rssi);
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    // Decodes the aircraft status bit fields into the tip text and its level
    private void updateStatus(byte baseStatus,
                              byte mode,
                              byte moreStatus) {
        Resources resources = getResources();
        // Each flag is one bit after shifting; baseStatus 0b01000001 sets isFlying and takeOff, so
        // the take-off text is chosen.
        boolean isFlying = (baseStatus & 0b1) == 1;
        boolean moveBack = (baseStatus >> 5 & 0b1) == 1;
        boolean takeOff = (baseStatus >> 6 & 0b1) == 1;
        boolean touchDown = (baseStatus >> 7 & 0b1) == 1;
        boolean track = (mode & 0b1) == 1;
        boolean follow = (mode >> 1 & 0b1) == 1;
        boolean surround = (mode >> 2 & 0b1) == 1;
        boolean selfie = (mode >> 3 & 0b1) == 1;
        boolean spot = (mode >> 4 & 0b1) == 1;
        boolean vr = (mode >> 5 & 0b1) == 1;
        boolean gps = (moreStatus & 0b1) == 1;
        boolean standardLightStrength = (moreStatus >> 1 & 0b1) == 1;
        boolean crash = (moreStatus >> 4 & 0b1) == 1;
        String text;
        // Local variable shadowing the field; the field changes only inside setTip.
        int tipLevel = 0;
        // When flying, the first set flag in this order picks the text, so crash outranks every
        // mode flag.
        if (isFlying) {
            if (crash) {
                text = resources.getString(R.string.air_status_tip_shutdown);
            } else if (moveBack) {
                text = resources.getString(R.string.air_status_tip_back);
            } else if (takeOff) {
                text = resources.getString(R.string.air_status_tip_take_off);
            } else if (touchDown) {
                text = resources.getString(R.string.air_status_tip_down);
            } else if (track) {
                text = resources.getString(R.string.air_status_tip_mode_up);
            } else if (follow) {
                text = resources.getString(R.string.air_status_tip_mode_far);
            } else if (surround) {
                text = resources.getString(R.string.air_status_tip_mode_round);
            } else if (selfie) {
                text = resources.getString(R.string.air_status_tip_mode_follow);
            } else if (spot) {
                text = resources.getString(R.string.air_status_tip_mode_rotate);
            } else if (vr) {
                text = resources.getString(R.string.air_status_tip_mode_point);
            } else {
                text = resources.getString(R.string.air_status_tip_flying);
            }

            // A suffix is always appended: gps keeps level 0, standardLightStrength gives level 2
            // (red), and neither gives level 1 (yellow).
            if (gps) {
                text += resources.getString(R.string.air_gps_flying);
            } else if (standardLightStrength) {
                text += resources.getString(R.string.air_light_weak_flying);
                tipLevel = 2;
            } else {
                text += resources.getString(R.string.air_light_flying);
                tipLevel = 1;
            }

        } else {
            // On the ground only the gps bit matters: level 0 with it, level 1 without.
            if (gps) {
                text = resources.getString(R.string.air_gps_mode);
            } else {
                text = resources.getString(R.string.air_light_stream_mode);
                tipLevel = 1;
            }
        }
        setTip(text, tipLevel);
    }

    /**
     * Maps level 2 to red, 1 to yellow and any other value to green. The background is changed
     * only when the level differs from the last one applied.
     */
    public void setTip(String tip, int level) {
        if (level != tipLevel) {
            if (level == 2) {
                mLlTip.setBackgroundResource(R.drawable.top_tip_bg_red);
            } else if (level == 1) {
                mLlTip.setBackgroundResource(R.drawable.top_tip_bg_yellow);
            } else {
                mLlTip.setBackgroundResource(R.drawable.top_tip_bg_green);
            }
            tipLevel = level;
        }

        // Skips setText when the text is unchanged, since status events arrive repeatedly with the
        // same tip.
        if (!tip.equals(mTvStatus.getText().toString())) {
            mTvStatus.setText(tip);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {
        // Replies are told apart by msg_id: 806 carries storage data and 815 carries the ssid.
        int msg_id = (int) jsonObject.get("msg_id");
        if (msg_id == 806) {
            String status = jsonObject.getString("status");
            if ("no_sdcard".equals(status)) {
                mTvMemory.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.top_no_sd), null, null, null);
                mTvMemory.setText("0%");
            } else {
                int freeSize = jsonObject.getIntValue("freeSize");
                int totalSize = jsonObject.getIntValue("totalSize");
                // Float division truncated to an int: freeSize 3000 of totalSize 8000 gives 37.5,
                // shown as "37%".
                int percent = (int) ((freeSize + 0f) / totalSize * 100f);

                mTvMemory.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.top_sd), null, null, null);
                mTvMemory.setText(String.valueOf(percent) + "%");
            }
            // Each 806 reply triggers an 815 request, so the ssid is refreshed along with storage.
            JsonMessenger.getInstance().sendMsgId(815);
        } else if (msg_id == 815) {
            ssid = jsonObject.getString("ssid");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void init(Context context) {
        // The cast fails with ClassCastException for any context other than a ControlActivity.
        this.activity = (ControlActivity) context;
        settingsDialog = new AircraftSettingsDialog();

        // The layout must be inflated into this view before ButterKnife.bind, which looks up the
        // bound ids among the children and fails when a required one is absent.
        LayoutInflater.from(context).inflate(R.layout.top_view, this, true);
        ButterKnife.bind(this);

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }

    @OnClick({R.id.tv_status, R.id.siv_home, R.id.siv_settings})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.siv_home) {
            activity.finish();
        } else if (id == R.id.siv_settings) {
            // Home finishes the hosting activity; settings shows the shared dialog.
            settingsDialog.show(activity.getSupportFragmentManager(), "n");
        } else if (id == R.id.tv_status) {
        }
    }

    /**
     * Shows the settings dialog, then opens item 5 500 ms later on the main thread.
     * FragmentManager commits show asynchronously, so the delay lets the dialog be created before
     * openItem runs.
     */
    public void showSettingsDialog() {
        settingsDialog.show(activity.getSupportFragmentManager(), "a");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                settingsDialog.openItem(5);
            }
        }, 500);
    }
}
