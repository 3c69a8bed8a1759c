/*
 * Offers the three camera modes as radio buttons and writes the choice into the shared
 * CameraSettings.instance.mode. On attach it first checks the button that matches the stored mode
 * and then installs the listener. Each selection posts the settings object on EventBus, which
 * LeftHomeView uses to update its mode icon. It then asks the parent LeftCameraControlView to
 * return to left_home_view.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;

public class LeftModeView extends RadioGroup {


    public LeftModeView(Context context) {
        super(context);
    }

    public LeftModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final CameraSettings cameraSettings = CameraSettings.instance;

        // Values 0, 1 and 2 map to fpv, lock and follow; any other value leaves the group as it
        // is.
        switch (cameraSettings.mode){
            case 0:
                check(R.id.rb_mode_fpv);
                break;
            case 1:
                check(R.id.rb_mode_lock);
                break;
            case 2:
                check(R.id.rb_mode_follow);
                break;
        }

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_mode_fpv) {
                    cameraSettings.mode = 0;
                } else if (checkedId == R.id.rb_mode_lock) {
                    cameraSettings.mode = 1;
                } else if (checkedId == R.id.rb_mode_follow) {
                    cameraSettings.mode = 2;
                }
                EventBus.getDefault().post(cameraSettings);
                ((LeftCameraControlView) getParent()).showChildView(R.id.left_home_view);
            }
        });
    }


}
