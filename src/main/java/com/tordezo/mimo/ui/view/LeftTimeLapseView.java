/*
 * Radio group for choosing the time-lapse record mode, where the camera's reply decides what stays
 * checked, not the tap. A tap is undone at once and sent through ControlClient as a timelapse_mode
 * command. When an EventBus JSON message with msg_id 2 and that type arrives, recordMode in the
 * shared CameraSettings takes its param, the settings are reposted, the parent returns to its home
 * view and refresh checks the matching button. The checkedId field holds the last confirmed
 * selection, which taps are reverted to.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.mimo.R;
import com.tordezo.mimo.protocol.ControlClient;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftTimeLapseView extends RadioGroup {
    private final String modeKey = "timelapse_mode";
    private CameraSettings cameraSettings;
    private int checkedId;

    public LeftTimeLapseView(Context context) {
        super(context);
    }


    public LeftTimeLapseView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cameraSettings = CameraSettings.instance;
        final ControlClient client = ControlClient.getInstance();

        refresh();

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // isPressed skips changes made from code, such as the revert below or refresh, so
                // only real taps send commands.
                if (group.findViewById(checkedId) != null && group.findViewById(checkedId).isPressed()) {
                    // 先恢复原选中项，等相机回复后再刷新
                    check(LeftTimeLapseView.this.checkedId);
                    if (checkedId == R.id.rb_time_lapse_static) {
                        client.sendCommand(modeKey, "staticlapse");
                    } else if (checkedId == R.id.rb_time_lapse_path) {
                        client.sendCommand(modeKey, "motionlapse");
                    } else if (checkedId == R.id.rb_time_lapse_sports) {
                        client.sendCommand(modeKey, "hyperlapse");
                    }
                }
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject object) {
        // msg_id must be present as an Integer for this cast to succeed; other messages on the bus
        // pass through here too.
        int msgId = (int) object.get("msg_id");
        if (msgId == 2) {
            if (modeKey.equals(object.getString("type"))) {
                cameraSettings.recordMode = object.getString("param");
                EventBus.getDefault().post(cameraSettings);
                ((LeftCameraControlView) getParent()).showChildView(R.id.left_home_view);
                refresh();
            }
        }
    }

    private void refresh() {
        int id = 0;
        // An unknown mode leaves id at 0, so no radio button matches and 0 becomes the revert
        // target for later taps.
        switch (cameraSettings.recordMode) {
            case "staticlapse":
                id = R.id.rb_time_lapse_static;
                break;
            case "motionlapse":
                id = R.id.rb_time_lapse_path;
                break;
            case "hyperlapse":
                id = R.id.rb_time_lapse_sports;
                break;
        }
        check(id);
        checkedId = id;
    }
}
