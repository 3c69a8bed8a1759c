/*
 * Runs a camera-link settings page covering the storage card's size and formatting, three battery
 * meters, watermark, photo quality, panorama quality, cloud control, stabilization and FPV
 * switches, and a four-number parameter send. Lazy view creation fills the controls from
 * ControlActivity.airStatus, CameraData and SharedPrefs and wires each switch to a JsonMessenger
 * command or a preference write. It also requests card status (806), the stabilization setting and
 * the pan-tilt mode (813). Replies arrive through EventBus on the main thread at onMessageEvent,
 * which updates CameraData and sets the matching controls.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.ui.view.ShSwitchView;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.view.MemoryView;

import app.view.batterymeter.BatteryMeterView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalSettingsFragment extends BaseFragment {

    @BindView(R.id.switch_button_eis)
    ShSwitchView mSwitchButtonEis;
    @BindView(R.id.fl_eis)
    FrameLayout mFlEIS;
    @BindView(R.id.switch_img_qual)
    ShSwitchView mSwitchButtonImgQual;
    @BindView(R.id.fl_photo_qual)
    FrameLayout mFlPhotoQual;
    @BindView(R.id.tv_sd_total)
    TextView mTvSdTotal;
    @BindView(R.id.tv_sd_remain)
    TextView mTvSdRemain;
    @BindView(R.id.btn_format_sd)
    Button mBtnFormatSD;
    @BindView(R.id.memory_view)
    MemoryView mMemoryView;
    @BindView(R.id.switch_button)
    ShSwitchView mSwitchButtonWater;
    @BindView(R.id.switch_pano_qual)
    ShSwitchView mSwitchPano;
    @BindView(R.id.switch_cloud)
    ShSwitchView mSwitchCloud;
    @BindView(R.id.switch_button_fpv)
    ShSwitchView mSwitchButtonFPV;
    @BindView(R.id.battery_1)
    BatteryMeterView mBatteryMeterView1;
    @BindView(R.id.battery_2)
    BatteryMeterView mBatteryMeterView2;
    @BindView(R.id.battery_3)
    BatteryMeterView mBatteryMeterView3;
    @BindView(R.id.tv_battery_1)
    TextView mTvBattery1;
    @BindView(R.id.tv_battery_2)
    TextView mTvBattery2;
    @BindView(R.id.tv_battery_3)
    TextView mTvBattery3;
    @BindView(R.id.tv_battery_loop)
    TextView mTvBatteryLoop;
    @BindView(R.id.et_a)
    EditText mEtA;
    @BindView(R.id.et_b)
    EditText mEtB;
    @BindView(R.id.et_c)
    EditText mEtC;
    @BindView(R.id.et_d)
    EditText mEtD;

    /**
     * Visible only while a format request is pending: it is shown on confirm and hidden when the
     * message 4 reply arrives.
     */
    @BindView(R.id.pb_sta_settings)
    IdolProgressView mPbStaSettings;


    /**
     * Puts name and drawable in the arguments and also sets the inherited fields directly.
     */
    public static NormalSettingsFragment newInstance(String name, int drawableResId) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("drawable", drawableResId);
        NormalSettingsFragment fragment = new NormalSettingsFragment();
        fragment.setArguments(args);
        fragment.name = name;
        fragment.drawable = drawableResId;
        return fragment;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_normal_settings;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        CameraStatus cameraStatus = ControlActivity.airStatus;
        // Shows the low 8 bits of modeValueC as an unsigned value from 0 to 255.
        mTvBatteryLoop.setText(String.valueOf(cameraStatus.modeValueC & 0xFF));
        // Requests card status; the 806 reply fills the size labels and memory bar, or marks the
        // card as missing.
        JsonMessenger.getInstance().sendMsgId(806);
        // The three meters and voltage labels are filled only when the aperture byte is nonzero;
        // otherwise they are left untouched.
        if (cameraStatus.aperture != 0) {
            mBatteryMeterView1.setChargeLevel(toChargeLevel(cameraStatus.aperture));
            mBatteryMeterView2.setChargeLevel(toChargeLevel(cameraStatus.shutterSpeed));
            mBatteryMeterView3.setChargeLevel(toChargeLevel(cameraStatus.exposureComp));
            mTvBattery1.setVisibility(View.VISIBLE);
            mTvBattery2.setVisibility(View.VISIBLE);
            mTvBattery3.setVisibility(View.VISIBLE);
            // Each byte maps 0 to 255 onto 0 to 5 V: 204 gives 204 * 5 / 255 = 4.00V, and 190
            // gives 3.73V.
            mTvBattery1.setText(String.format("%.2f", ((cameraStatus.aperture & 0xff) * 5) / 255f) + "V");
            mTvBattery2.setText(String.format("%.2f", ((cameraStatus.shutterSpeed & 0xff) * 5) / 255f) + "V");
            mTvBattery3.setText(String.format("%.2f", ((cameraStatus.exposureComp & 0xff) * 5) / 255f) + "V");
        }

        // The watermark switch starts on only when the stored stamp value is 4. On sends
        // video_stamp 4 and off sends 0, the two values the reply handler maps back to the switch.
        mSwitchButtonWater.setChecked(CameraData.instance.saturationValue == 4, false);
        mSwitchButtonWater.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onStateChanged(boolean on) {
                if (on) {
                    JsonMessenger.getInstance().sendCommand("video_stamp", "4");
                } else {
                    JsonMessenger.getInstance().sendCommand("video_stamp", "0");
                }
            }
        });
        // On sends sfine and off sends normal; the reply handler sets hdrEnabled from the same
        // sfine check.
        mSwitchButtonImgQual.setChecked(CameraData.instance.hdrEnabled, false);
        mSwitchButtonImgQual.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onStateChanged(boolean on) {
                if (on) {
                    JsonMessenger.getInstance().sendCommand("photo_quality", "sfine");
                } else {
                    JsonMessenger.getInstance().sendCommand("photo_quality", "normal");
                }
            }
        });
        // Panorama quality and cloud control are only local preferences, and no message is sent to
        // the device.
        Boolean panoQual = SharedPrefs.getBoolean("pano_qual", false);
        mSwitchPano.setChecked(panoQual, false);
        mSwitchPano.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onStateChanged(boolean on) {
                if (on) {
                    SharedPrefs.putBoolean("pano_qual", true);
                } else {
                    SharedPrefs.putBoolean("pano_qual", false);
                }
            }
        });
        Boolean cloudControl = SharedPrefs.getBoolean("cloud_control", false);
        mSwitchCloud.setChecked(cloudControl, false);
        mSwitchCloud.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onStateChanged(boolean on) {
                if (on) {
                    SharedPrefs.putBoolean("cloud_control", true);
                } else {
                    SharedPrefs.putBoolean("cloud_control", false);
                }
            }
        });
        // The stabilization switch gets no initial state here; it is set when a message 1 or 2 of
        // type video_eis arrives.
        JsonMessenger.getInstance().sendType("video_eis");
        mSwitchButtonEis.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {

            @Override
            public void onStateChanged(boolean on) {
                if (on) {
                    // On sends 2 and off sends 0, the same values the reply handler maps back to
                    // the switch.
                    JsonMessenger.getInstance().sendCommand("video_eis", "2");
                } else {
                    JsonMessenger.getInstance().sendCommand("video_eis", "0");
                }
            }
        });
        // Requests the pan-tilt mode. The 813 reply sets the FPV switch, with 13 meaning on and 0
        // off, which matches what the switch sends.
        JsonMessenger.getInstance().sendMsgId(813);
        mSwitchButtonFPV.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onStateChanged(boolean on) {
                if (on) {
                    JsonMessenger.getInstance().sendPtzMode(13);
                } else {
                    JsonMessenger.getInstance().sendPtzMode(0);
                }
            }
        });
        // When NetConfig.enabled is false, the photo quality and stabilization rows are hidden,
        // but their queries and listeners are still set up.
        if (!NetConfig.enabled) {
            mFlPhotoQual.setVisibility(View.GONE);
            mFlEIS.setVisibility(View.GONE);
        }
    }

    @OnClick(value = {R.id.btn_format_sd, R.id.btn_set_cloud_parm})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_format_sd:
                NormalSelectTipDialog dialog = new NormalSelectTipDialog(getContext());
                dialog.setPreventBack(true);
                dialog.showMessageWithCallback(getString(R.string.set_dialog_SD_format_tip), new OnClickCallback() {
                    @Override
                    public void onClick() {
                        // The button stays disabled and the progress view visible until the
                        // message 4 reply arrives.
                        mBtnFormatSD.setEnabled(false);
                        JsonMessenger.getInstance().sendStorageRoot();
                        mPbStaSettings.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.btn_set_cloud_parm:
                // The parameters are sent only when all four fields hold numbers: A="5", B="x"
                // sends nothing.
                int a = 0, b = 0, c = 0, d = 0;
                try {
                    a = Integer.parseInt(mEtA.getText().toString());
                    b = Integer.parseInt(mEtB.getText().toString());
                    c = Integer.parseInt(mEtC.getText().toString());
                    d = Integer.parseInt(mEtD.getText().toString());
                } catch (Exception ignored) {
                    break;
                }
                JsonMessenger.getInstance().sendParams(a, b, c, d);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so replies update this page for
        // the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObj) {
        // Each bus message is dispatched by msg_id: 806 is card status, 4 a format result, 1 or 2
        // a setting value chosen by type, and 813 or 812 the pan-tilt mode. Other ids are ignored.
        int msgId = (Integer) jsonObj.get("msg_id");
        if (msgId == 806) {
            // A missing card dims, disables and relabels the format button. Within this handler,
            // only a format result re-enables it.
            if ("no_sdcard".equals(jsonObj.getString("status"))) {
                mBtnFormatSD.setEnabled(false);
                mBtnFormatSD.setAlpha(0.5f);
                mBtnFormatSD.setText(getString(R.string.set_dialog_NO_SD));
            } else {
                int freeSize = jsonObj.getIntValue("freeSize");
                int totalSize = jsonObj.getIntValue("totalSize");
                String free, total;
                // Sizes under 1024 show as whole numbers with M; larger ones are divided by 1024
                // and shown with two decimals and G. So 512 gives 512M and 3000 gives 2.93G.
                if (freeSize < 1024) {
                    free = String.valueOf(freeSize) + "M";
                } else {
                    free = String.valueOf(String.format("%.2f", freeSize / 1024f)) + "G";
                }
                if (totalSize < 1024) {
                    total = String.valueOf(totalSize) + "M";
                } else {
                    total = String.format("%.2f", totalSize / 1024f) + "G";
                }
                mTvSdTotal.setText(total);
                mTvSdRemain.setText(free);
                // Adding 0f forces float division, so the bar gets the used fraction: 2048 free of
                // 8192 gives 1 - 0.25 = 0.75. Integer division would give 0 and a full bar.
                mMemoryView.setSize(1 - (freeSize + 0f) / totalSize);
            }
        } else if (msgId == 4) {
            int result = jsonObj.getIntValue("rval");
            String str;
            // rval 0 means success and requests card status again so the sizes refresh. Either
            // outcome re-enables the button and hides the progress view.
            if (result == 0) {
                str = getString(R.string.set_dialog_SD_format_success);
                JsonMessenger.getInstance().sendMsgId(806);
            } else {
                str = getString(R.string.set_dialog_SD_format_fail);
            }
            NormalResultTipDialog dialog = new NormalResultTipDialog(getContext());
            dialog.setPreventBack(true).showMessage(str);
            mBtnFormatSD.setEnabled(true);
            mPbStaSettings.setVisibility(View.GONE);
        } else if (msgId == 1 || msgId == 2) {
            String type = jsonObj.getString("type");
            if (type.equals("video_eis")) {
                CameraData.instance.contrastValue = jsonObj.getIntValue("param");
                // A param of 0 turns the switch off, 2 turns it on, and -1 dims and disables it.
                // Other values are stored in contrastValue but leave the switch as it was.
                switch (CameraData.instance.contrastValue) {
                    case 0:
                        mSwitchButtonEis.setChecked(false, false);
                        break;
                    case 2:
                        mSwitchButtonEis.setChecked(true, false);
                        break;
                    case -1:
                        mSwitchButtonEis.setAlpha(0.5F);
                        mSwitchButtonEis.setEnabled(false);
                        break;
                }
            } else if (type.equals("video_stamp")) {
                CameraData.instance.saturationValue = jsonObj.getIntValue("param");
                // Only stamp values 0 and 4 move the switch; other values are stored without
                // changing it.
                switch (CameraData.instance.saturationValue) {
                    case 0:
                        mSwitchButtonWater.setChecked(false, false);
                        break;
                    case 4:
                        mSwitchButtonWater.setChecked(true, false);
                        break;
                }
            } else if (type.equals("photo_quality")) {
                CameraData.instance.hdrEnabled = "sfine".equals(jsonObj.getString("param"));
                mSwitchButtonImgQual.setChecked(CameraData.instance.hdrEnabled, false);
            }
        } else if (msgId == 813 || msgId == 812) {
            // Modes other than 0 and 13 leave the switch unchanged.
            int ptzMode = jsonObj.getIntValue("PtzMode");
            switch (ptzMode) {
                case 0:
                    mSwitchButtonFPV.setChecked(false, false);
                    break;
                case 13:
                    mSwitchButtonFPV.setChecked(true, false);
                    break;
            }
        }
    }

    // state: 0-255
    private int toChargeLevel(byte state) {
        // Maps a reading linearly from 10 at 190 to 100 at 220 and clamps outside that range: 200
        // gives 10 + 3 * 10 = 40, 150 gives 10 and 240 gives 100.
        int b = state & 0xff;
        if (b < 190) {
            return 10;
        } else if (b > 220) {
            return 100;
        } else {
            return (int) (10 + 3 * (b - 190f));
        }
    }
}
