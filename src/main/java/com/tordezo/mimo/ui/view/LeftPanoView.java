/*
 * Lets the user pick a panorama setting, stored as CameraSettings.instance.shutterAngle with one
 * of "180", "320" or "3x3". On attach it checks the radio for the stored string before installing
 * its listener. Each change writes the string, posts the settings on EventBus so LeftHomeView
 * relabels its pano item, and returns the parent LeftCameraControlView to left_home_view.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;

public class LeftPanoView extends RadioGroup {

    public LeftPanoView(Context context) {
        super(context);
    }

    public LeftPanoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final CameraSettings cameraSettings = CameraSettings.instance;
        // Strings are matched exactly, so any other value leaves no button checked by this switch.
        switch (cameraSettings.shutterAngle) {
            case "180":
                check(R.id.rb_pano_180);
                break;
            case "320":
                check(R.id.rb_pano_320);
                break;
            case "3x3":
                check(R.id.rb_pano_3x3);
                break;
        }
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pano_180) {
                    cameraSettings.shutterAngle = "180";
                } else if (checkedId == R.id.rb_pano_320) {
                    cameraSettings.shutterAngle = "320";
                } else if (checkedId == R.id.rb_pano_3x3) {
                    cameraSettings.shutterAngle = "3x3";
                }
                EventBus.getDefault().post(cameraSettings);
                ((LeftCameraControlView) getParent()).showChildView(R.id.left_home_view);
            }
        });

    }

}
