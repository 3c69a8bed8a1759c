/*
 * A calibration panel. Three buttons pass a bit index to the shared RemoteController's toggleBit
 * and store the result back in its stateA field. The other three send JSON message ids 809, 810 or
 * 814. For 810 and 814 the progress view is shown until a bus message with the same id arrives.
 * The 810 reply's status string chooses the dialog text, and the roll row is hidden when
 * NetConfig.enabled is false.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.idol2.R;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.control.RemoteController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 校准
 */
public class AdjustFragment extends BaseFragment {

    @BindView(R.id.idol_progress)
    IdolProgressView mIdolProgressView;

    @BindView(R.id.fl_roll)
    FrameLayout mFlRoll;

    /**
     * Shared controller singleton, fetched in onCreateViewLazy. Clicks before the view is created
     * would find it null.
     */
    private RemoteController flightSettings;

    /**
     * fragment 创建
     *
     * @param name     名称
     * @param drawable fragment 对应的默认图片
     * @return fragment 实例
     */
    public static AdjustFragment newInstance(String name, int drawable) {

        // Name and drawable go both into the arguments Bundle and straight onto the inherited
        // fields. The fields are ready at once, and the Bundle keeps them if the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("drawable", drawable);

        AdjustFragment fragment = new AdjustFragment();
        fragment.setArguments(args);
        fragment.name = name;
        fragment.drawable = drawable;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_adjust;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        flightSettings = RemoteController.getInstance();
        //移除横滚校准
        if(!NetConfig.enabled){
            mFlRoll.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_adjust_mag, R.id.btn_adjust_six, R.id.btn_adjust_hor, R.id.btn_cloud_imu_cali, R.id.btn_cloud_motor_cali, R.id.btn_cloud_roll})
    public void onViewClick(View view) {
        int id = view.getId();
        // Bit indexes used: 3 for btn_adjust_hor, 0 for btn_adjust_mag, 1 for btn_adjust_six. The
        // updated stateA lives in the singleton for other code to read.
        if (id == R.id.btn_adjust_hor) {
            //地平线校准
            flightSettings.stateA = flightSettings.toggleBit(flightSettings.stateA, 3);
        } else if (id == R.id.btn_adjust_mag) {
            //磁罗盘校准
            flightSettings.stateA = flightSettings.toggleBit(flightSettings.stateA, 0);
        } else if (id == R.id.btn_adjust_six) {
            //加速度计校准
            flightSettings.stateA = flightSettings.toggleBit(flightSettings.stateA, 1);
        } else if (id == R.id.btn_cloud_motor_cali) {
            //电机校准
            JsonMessenger.getInstance().sendMsgId(809);
        } else if (id == R.id.btn_cloud_imu_cali) {
            //IMU校准
            JsonMessenger.getInstance().sendMsgId(810);
            mIdolProgressView.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_cloud_roll) {
            //横滚校准
            JsonMessenger.getInstance().sendMsgId(814);
            mIdolProgressView.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {
        int msgId = (int) jsonObject.get("msg_id");
        if (msgId == 810) {
            // The exact strings "success", "imu not static" and "no imu" have their own texts. Any
            // other status, including null, falls through to the failure text.
            String status = jsonObject.getString("status");
            String text = "";
            if ("success".equals(status)) {
                text = getString(R.string.set_dialog_adjust_success);
            } else if ("imu not static".equals(status)) {
                text = getString(R.string.set_dialog_adjust_imu_not_static);
            } else if ("no imu".equals(status)) {
                text = getString(R.string.set_dialog_adjust_no_imu);
            } else {
                text = getString(R.string.set_dialog_adjust_failed);
            }
            // The result dialog is built with setPreventBack(true) before the message is shown.
            // The progress view is hidden after the dialog is shown.
            new NormalResultTipDialog(getContext())
                    .setPreventBack(true)
                    .showMessage(text);
            mIdolProgressView.setVisibility(View.GONE);
        } else if (msgId == 814) {
            // The 814 reply only ends the progress display. It shows no result.
            mIdolProgressView.setVisibility(View.GONE);
        }
    }
}
