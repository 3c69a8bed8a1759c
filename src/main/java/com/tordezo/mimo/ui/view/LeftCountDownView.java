/*
 * A radio group for the self-timer setting that does not change its own selection on tap. A user
 * tap sends the chosen delay to the camera through ControlClient and reverts the check. Only a
 * confirming JSON message updates CameraSettings.delay, the checked button and the parent panel.
 * The parent must be a LeftCameraControlView, because confirmation casts it to switch back to the
 * home panel.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.mimo.R;
import com.tordezo.mimo.protocol.ControlClient;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftCountDownView extends RadioGroup {
    private final String selfTimerKey = "photo_selftimer";

    private CameraSettings cameraParams;
    /**
     * The button matching the last confirmed delay, or 0 if none matched; the listener re-checks
     * it to undo a tap.
     */
    private int checkedId;

    public LeftCountDownView(Context context) {
        super(context);
    }

    public LeftCountDownView(Context context, AttributeSet attrs) {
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
                View button = group.findViewById(checkedId);
                // isPressed separates a user tap from a programmatic check(). The check() just
                // below re-enters this listener for the old button, which is not pressed, so
                // nothing is sent twice.
                if (button != null && button.isPressed()) {
                    LeftCountDownView.this.check(LeftCountDownView.this.checkedId);

                    if (checkedId == R.id.rb_count_down_off) {
                        controlClient.sendCommand(selfTimerKey, "0s");
                    } else if (checkedId == R.id.rb_count_down_3s) {
                        controlClient.sendCommand(selfTimerKey, "3s");
                    } else if (checkedId == R.id.rb_count_down_5s) {
                        controlClient.sendCommand(selfTimerKey, "5s");
                    } else if (checkedId == R.id.rb_count_down_10s) {
                        controlClient.sendCommand(selfTimerKey, "10s");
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
    public void onMessageEvent(JSONObject json) {
        int msgId = (int) json.get("msg_id");
        // Only msg_id 0x02 with type photo_selftimer counts as confirmation; msg_id must be
        // present as an Integer, or the cast throws.
        if (msgId == 0x02 && selfTimerKey.equals(json.getString("type"))) {
            cameraParams.delay = json.getString("param");
            EventBus.getDefault().post(this.cameraParams);
            ((LeftCameraControlView) getParent()).showChildView(R.id.left_home_view);
            refresh();
        }
    }

    private void refresh() {
        final int id;
        // Switching on a null delay throws NullPointerException; an unknown value maps to 0, which
        // matches no button.
        switch (cameraParams.delay) {
            case "0s":
                id = R.id.rb_count_down_off;
                break;
            case "3s":
                id = R.id.rb_count_down_3s;
                break;
            case "5s":
                id = R.id.rb_count_down_5s;
                break;
            case "10s":
                id = R.id.rb_count_down_10s;
                break;
            default:
                id = 0;
                break;
        }

        check(id);
        checkedId = id;
    }
}
