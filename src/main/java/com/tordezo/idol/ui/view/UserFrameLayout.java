/*
 * A FrameLayout holding an icon view and a title view, filled by ButterKnife through
 * UserFrameLayout_ViewBinding.
 */
package com.tordezo.idol.ui.view;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.tordezo.idol.R;

public class UserFrameLayout extends FrameLayout {
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    protected UserFrameLayout() {
        super(null);
    }
}
