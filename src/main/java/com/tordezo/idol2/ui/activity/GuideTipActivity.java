/*
 * Shows one of two connection guides, chosen by the boolean intent extra "is_rocker" that
 * IdolGuideActivity sends. true gives the rocker title with the guide_tip_all image, and false or
 * a missing extra gives the phone title and image. getContentViewID supplies the layout, and the
 * exit button closes the screen.
 */
package com.tordezo.idol2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.idol2.R;

public class GuideTipActivity extends BaseActivity {
    @BindView(R.id.iv_guide_tip)
    ImageView mIvTip;
    @BindView(R.id.tv_guide_title)
    TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mTvTitle and mIvTip are used right after this call, so they must already be bound when
        // it returns.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isRocker = intent.getBooleanExtra("is_rocker", false);
        if (isRocker) {
            mTvTitle.setText(getString(R.string.guide_how_connect_device_rocker));
            mIvTip.setImageResource(R.drawable.guide_tip_all);
        } else {
            mIvTip.setImageResource(R.drawable.guide_tip_phone);
            mTvTitle.setText(getString(R.string.guide_how_connect_device));
        }
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_guide_tip;
    }

    @OnClick(R.id.siv_exit)
    public void onViewClick(View v) {
        // The id check is needed because only siv_exit is bound here, and any other id does
        // nothing.
        int id = v.getId();
        if (id == R.id.siv_exit) {
            finish();
        }
    }
}
