/*
 * A ten-page help pager in which every page inflates the same item layout and loads the
 * anim_vertical drawable into it. A text indicator shows the current page as "n/10". When the lazy
 * view is destroyed, Glide's memory cache is cleared using the activity saved at creation.
 */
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
import com.tordezo.idol2.R;

public class HelpFragment extends BaseFragment {
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.tv_indicator)
    TextView mTvIndicator;

    private Activity activity;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Cached for the pager's inflation and image loading, and for the Glide call in
        // onDestroyViewLazy.
        activity = getActivity();
        initViews();
        // Set by hand because the change listener is added after the adapter and does not report
        // the first page.
        mTvIndicator.setText("1/10");
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is fixed at 10 and must match the "/10" in both indicator
                // strings.
                return 10;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with a null parent because the page is attached by container.addView
                // just below.
                View view = LayoutInflater.from(activity).inflate(R.layout.help_view_pager_item, null);
                ImageView imageView = view.findViewById(R.id.iv_gif);
                ImageLoader.loadDrawableResource(activity, R.drawable.anim_vertical, imageView);
                // The inflated page is both added and returned as the key, so the identity check
                // in isViewFromObject matches it and removeView can find it.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so position 0 shows "1/10" and position 9 shows
                // "10/10".
                mTvIndicator.setText(String.valueOf(position + 1) + "/10");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_help;
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Clears the Glide memory cache for the whole app, including the frames loaded for these
        // pages.
        Glide.get(activity).clearMemory();
    }

    private void initViews() {

    }
}
