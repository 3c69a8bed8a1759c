/*
 * Decides at launch whether to skip the guide. When both network checks pass, it sets the static
 * wifiReady flag, opens the control screen and finishes itself. Otherwise it stays and offers
 * exit, tip and connect buttons.
 */
package com.tordezo.mimo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.tordezo.apublic.utils.NetworkUtils;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.mimo.R;

public class MimoGuideActivity extends BaseActivity {

    /**
     * Read by MimoControlActivity.onResume to decide whether to open the stream. It is reset to
     * false whenever the checks fail.
     */
    public static boolean wifiReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NetworkUtils.isWifi(this) && NetworkUtils.isDivaNetwork(this)) {
            wifiReady = true;
            startActivity(new Intent(this, MimoControlActivity.class));
            finish();
        } else {
            wifiReady = false;
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_mimo_guide;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @OnClick({R.id.siv_exit, R.id.ll_guide, R.id.ll_enter_devices})
    public void onViewClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.siv_exit) {
            finish();
        } else if (viewId == R.id.ll_guide) {
            startActivity(new Intent(this, MimoGuideTipActivity.class));
        } else if (viewId == R.id.ll_enter_devices) {//连接设备
            // These buttons stay usable only after the checks failed, so wifiReady is false here
            // and the control screen does not open the stream on resume.
            startActivity(new Intent(this, MimoControlActivity.class));
            finish();
        }
    }

}
