/*
 * Lets the user request a video resolution without changing it locally: a tap sends a
 * video_resolution command through ControlClient, and the group snaps back to the last confirmed
 * choice. Only a matching reply on EventBus updates CameraSettings.instance.resolution. That reply
 * also re-posts the settings, returns the parent to left_home_view, and re-checks the radios
 * through refresh, which keeps checkedResolutionId in step with the stored label.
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

public class LeftResolutionView extends RadioGroup {
    private CameraSettings cameraState;
    private final String videoResolutionKey = "video_resolution";
    /**
     * Radio id of the resolution the settings currently hold; the listener re-checks it after each
     * tap.
     */
    private int checkedResolutionId;

    public LeftResolutionView(Context context) {
        super(context);
    }

    public LeftResolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cameraState = CameraSettings.instance;
        final ControlClient controlClient = ControlClient.getInstance();

        refresh();

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a checked button that is being pressed counts, so check calls from refresh
                // and from this listener itself send nothing.
                boolean isPressed = group.findViewById(checkedId) != null && group.findViewById(checkedId).isPressed();
                if (isPressed) {
                    // onMessageEvent 尚未收到MIMO的响应，就已经按照选择更新了MIMO的UI
                    check(checkedResolutionId);
                    String resolution = "";
                    if (checkedId == R.id.rb_resolution_1080) {
                        resolution = "1920x1080";
                    } else if (checkedId == R.id.rb_resolution_27k) {
                        resolution = "2704x1520";
                    } else if (checkedId == R.id.rb_resolution_4k) {
                        resolution = "3840x2160";
                    }
                    // The command joins size, frame rate and a fixed 16:9; e.g. 4K with frameRate
                    // "30F" sends "3840x2160 30P 16:9".
                    String frameRate = cameraState.frameRate.replace("F", "P");
                    controlClient.sendCommand(videoResolutionKey, resolution + " " + frameRate + " " + "16:9");
                }

            }
        });

        // Registered after refresh has run and the listener is set up; onDetachedFromWindow
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject event) {
        int type = (int) event.get("msg_id");
        String msgField = event.getString("type");
        // Replies other than msg_id 2 with type video_resolution are ignored.
        if (type != 2 || !videoResolutionKey.equals(msgField)) return;
        String param = event.getString("param");
        cameraState.resolution = ControlClient.toResolutionLabel(param);
        EventBus.getDefault().post(cameraState);
        ((LeftCameraControlView) getParent()).showChildView(R.id.left_home_view);
        refresh();
    }

    private void refresh() {
        // An unrecognized resolution label leaves checkedId at 0, and that value is also stored as
        // the confirmed id.
        int checkedId = 0;
        switch (cameraState.resolution) {
            case "1080P":
                checkedId = R.id.rb_resolution_1080;
                break;
            case "2.7K":
                checkedId = R.id.rb_resolution_27k;
                break;
            case "4K":
                checkedId = R.id.rb_resolution_4k;
                break;
        }
        check(checkedId);
        checkedResolutionId = checkedId;
    }
}
