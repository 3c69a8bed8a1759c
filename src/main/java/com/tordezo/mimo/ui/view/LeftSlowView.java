/*
 * Radio group that mirrors the zoom level in the shared CameraSettings. On attach it checks the
 * button for "X4" or "X8". Each later selection writes the new level back, posts the settings
 * object on the EventBus and asks the parent LeftCameraControlView to show its home child view.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;

public class LeftSlowView extends RadioGroup {

    public LeftSlowView(Context context) {
        super(context);
    }

    public LeftSlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CameraSettings cameraSettings = CameraSettings.instance;

        switch (cameraSettings.zoomLevel) {
            case "X4":
                check(R.id.rb_slow_x4);
                break;
            case "X8":
                check(R.id.rb_slow_x8);
                break;
        }

        // The listener is installed after the initial check, so restoring the saved level neither
        // posts an event nor closes the view; a zoomLevel other than "X4" or "X8" leaves no button
        // checked.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_slow_x4) {
                    cameraSettings.zoomLevel = "X4";
                } else if (checkedId == R.id.rb_slow_x8) {
                    cameraSettings.zoomLevel = "X8";
                }
                EventBus.getDefault().post(cameraSettings);
                ((LeftCameraControlView) LeftSlowView.this.getParent()).showChildView(R.id.left_home_view);
            }
        });
    }
}
