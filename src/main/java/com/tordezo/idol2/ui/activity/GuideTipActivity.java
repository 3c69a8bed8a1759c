package com.tordezo.idol2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.idol2.AppRes;

/**
 * Shows a connection guide. The "is_rocker" extra chooses the rocker variant or the phone variant.
 */
public class GuideTipActivity extends BaseActivity {
    @BindView
    ImageView mIvTip;
    @BindView
    TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mTvTitle and mIvTip are used right after this call, so they must already be bound by
        // then.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the extra is missing it defaults to false, which shows the phone guide.
        boolean isRocker = intent.getBooleanExtra("is_rocker", false);
        if (isRocker) {
            mTvTitle.setText(getString(AppRes.StringIds.guide_how_connect_device_rocker));
            mIvTip.setImageResource(AppRes.DrawableIds.guide_tip_all);
        } else {
            mIvTip.setImageResource(AppRes.DrawableIds.guide_tip_phone);
            mTvTitle.setText(getString(AppRes.StringIds.guide_how_connect_device));
        }
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @Override
    protected int getContentViewID() {
        return AppRes.LayoutIds.activity_guide_tip;
    }

    /**
     * Only siv_exit is handled; clicks with any other id are ignored.
     */
    @OnClick
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == AppRes.IdRes.siv_exit) {
            finish();
        }
    }
}
