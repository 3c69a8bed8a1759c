/*
 * Entry screen for connecting to a device. If the phone is already on Wi-Fi and
 * NetworkUtils.isDivaNetwork matches, it sets connectedOnStart, opens ControlActivity and finishes
 * itself. Otherwise it stays and offers two guide buttons that open GuideTipActivity with
 * is_rocker set to false or true, an enter button that opens ControlActivity, and an exit button.
 */
package com.tordezo.idol2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.utils.NetworkUtils;
import com.tordezo.idol2.R;

public class IdolGuideActivity extends BaseActivity {
    public static boolean showGuide = true;
    /**
     * Static, so the value lasts for the process across activity instances. Every onCreate sets it
     * again.
     */
    public static boolean connectedOnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks must pass, so Wi-Fi alone is not enough to skip the guide.
        if (NetworkUtils.isWifi(this) && NetworkUtils.isDivaNetwork(this)) {
            connectedOnStart = true;
            startActivity(new Intent(this, ControlActivity.class));
            // finish removes this screen from the back stack, so pressing Back in ControlActivity
            // does not return here.
            finish();
        } else {
            connectedOnStart = false;
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_guide;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @OnClick({R.id.siv_exit, R.id.ll_guide, R.id.ll_guide_rocker, R.id.ll_enter_devices})
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.siv_exit) {
            finish();
        } else if (id == R.id.ll_guide) {
            Intent intent = new Intent(this, GuideTipActivity.class);
            intent.putExtra("is_rocker", false);
            startActivity(intent);
        } else if (id == R.id.ll_guide_rocker) {
            Intent intent = new Intent(this, GuideTipActivity.class);
            intent.putExtra("is_rocker", true);
            startActivity(intent);
        } else if (id == R.id.ll_enter_devices) {
            startActivity(new Intent(this, ControlActivity.class));
            finish();
        }
    }
}
