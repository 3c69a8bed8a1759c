package com.tordezo.idol2.ui.fragment.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.idol2.AppRes;

/**
 * Ten-page help pager; every page shows the same animated drawable.
 */
public class HelpFragment extends BaseFragment {
    @BindView(AppRes.IdRes.vp)
    ViewPager mViewPager;

    @BindView(AppRes.IdRes.tv_index)
    TextView mTvIndicator;

    private Activity activity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        activity = getActivity();
        initViews();
        // A ViewPager does not report its first page as selected, so the indicator text is set
        // here. The page count 10 appears in three places and they must change together.
        mTvIndicator.setText("1/10");
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public boolean a(View view, Object o) {
                return view == o;
            }

            @Override
            public Object b(ViewGroup container, int position) {
                View view = LayoutInflater.from(activity).inflate(AppRes.LayoutIds.help_view_pager_item, null);
                ImageView imageView = view.findViewById(AppRes.IdRes.iv_gif);
                ImageLoader.loadDrawableResource(activity, AppRes.DrawableIds.anim_vertical, imageView);
                // The inflated page is both added and returned as the key, so the identity check
                // in a(View, Object) matches it and removeView can find it.
                container.addView(view);
                return view;
            }

            @Override
            public void a(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        mViewPager.a(new ViewPager.f() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                mTvIndicator.setText(String.valueOf(position + 1) + "/10");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    protected int getContentViewID() {
        return AppRes.LayoutIds.fragment_help;
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        Glide.Y(activity).lc();
    }

    private void initViews() {

    }
}
