/*
 * A radio group for video frame rate that, like the self-timer group, leaves its selection
 * unchanged on tap. A tap builds a video_resolution command from the stored resolution and the
 * tapped rate, sends it through ControlClient and reverts the check. A confirming JSON message
 * stores the reply, converted by ControlClient.toFrameRateLabel, in CameraSettings.frameRate. It
 * then posts the settings, returns the parent LeftCameraControlView to its home panel and
 * re-checks the matching button.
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

public class LeftFpsView extends RadioGroup {
    private final String resolutionKey = "video_resolution";

    private CameraSettings cameraParams;
    /**
     * The button of the last confirmed rate, restored after each tap so that only a confirmation
     * moves the selection.
     */
    private int checkedId;

    public LeftFpsView(Context context) {
        super(context);
    }

    public LeftFpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        cameraParams = CameraSettings.instance;
        final ControlClient controlClient = ControlClient.getInstance();

        refresh();

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.findViewById(checkedId) != null && group.findViewById(checkedId).isPressed()) {
                    // Re-checking fires this listener again for the old button, which is not
                    // pressed, so that nested call sends nothing.
                    LeftFpsView.this.check(LeftFpsView.this.checkedId);

                    String fps = "";
                    if (checkedId == R.id.rb_fps_25) {
                        fps = "25P";
                    } else if (checkedId == R.id.rb_fps_30) {
                        fps = "30P";
                    } else if (checkedId == R.id.rb_fps_50) {
                        fps = "50P";
                    } else if (checkedId == R.id.rb_fps_60) {
                        fps = "60P";
                    } else if (checkedId == R.id.rb_fps_120) {
                        fps = "120P";
                    }

                    StringBuilder stringBuilder = new StringBuilder();
                    // For example, resolution "1080P" with the 60 button builds "1920x1080 60P
                    // 16:9". A resolution other than these three cases adds no size, and a tap on
                    // an unlisted button leaves the rate empty.
                    switch (cameraParams.resolution) {
                        case "4K":
                            stringBuilder.append("3840x2160");
                            break;
                        case "2.7K":
                            stringBuilder.append("2704x1520");
                            break;
                        case "1080P":
                            stringBuilder.append("1920x1080");
                            break;
                    }
                    stringBuilder.append(" ").append(fps).append(" ").append("16:9");
                    controlClient.sendCommand(resolutionKey, stringBuilder.toString());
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
    public void onMessageEvent(JSONObject json) {
        int msgId = (int) json.get("msg_id");
        if (msgId == 0x02 && resolutionKey.equals(json.getString("type"))) {
            String param = json.getString("param");
            // The whole reply param goes through toFrameRateLabel, and refresh then compares the
            // result with labels such as "60F".
            cameraParams.frameRate = ControlClient.toFrameRateLabel(param);
            EventBus.getDefault().post(this.cameraParams);

            ((LeftCameraControlView) getParent()).showChildView(R.id.left_home_view);
            refresh();
        }
    }

    private void refresh() {
        final int id;

        // A null frameRate throws NullPointerException; any label outside these five maps to 0,
        // which matches no button.
        switch (cameraParams.frameRate) {
            case "25F":
                id = R.id.rb_fps_25;
                break;
            case "30F":
                id = R.id.rb_fps_30;
                break;
            case "50F":
                id = R.id.rb_fps_50;
                break;
            case "60F":
                id = R.id.rb_fps_60;
                break;
            case "120F":
                id = R.id.rb_fps_120;
                break;
            default:
                id = 0;
                break;
        }

        check(id);
        checkedId = id;
    }
}
