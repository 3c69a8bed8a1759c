/*
 * Shows a tip layout whose only action is the exit control, which finishes the activity and
 * returns to the guide screen that opened it.
 */
package com.tordezo.mimo.ui.activity;

import android.view.View;

import butterknife.OnClick;

import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.mimo.R;

public class MimoGuideTipActivity extends BaseActivity {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_mimo_guide_tip;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @OnClick(R.id.siv_exit)
    public void onViewClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.siv_exit) {
            finish();
        }
    }

}
