/*
 * Hosts the community area as two tabs over a ViewPager: the all-posts list and the followed-posts
 * list. The constructor creates both child fragments once. onCreateViewLazy styles the tab
 * indicator with an underline bar and selected and unselected text colors, then joins the
 * indicator and the pager through an IndicatorViewPager. The TabPagerAdapter gives each page its
 * title and fragment by the same index. A click on siv_launch opens GalleryActivity only when a
 * user is logged in; otherwise it shows a login prompt.
 */
package com.tordezo.idol.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.activity.GalleryActivity;
import com.tordezo.idol.ui.fragment.community.RecentFragment;
import com.tordezo.idol.ui.fragment.community.WatchFragment;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

public class CommunityFragment extends BaseFragment {

    @BindView(R.id.fixed_indicator)
    FixedIndicatorView mFixedIndicator;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private LayoutInflater inflater;
    /**
     * Index 0 is the recent list and index 1 is the watch list, matching the order of titles in
     * TabPagerAdapter; the same instances are returned for every page request.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    public CommunityFragment() {
        fragments.add(new RecentFragment());
        fragments.add(new WatchFragment());
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // The underline bar is drawn in my_black and then narrowed to dp_40, so it does not span
        // the whole tab.
        ColorBar scrollBar = new ColorBar(getApplicationContext(), getResources().getColor(R.color.my_black),5);
        scrollBar.setWidth(getResources().getDimensionPixelSize(R.dimen.dp_40));
        mFixedIndicator.setScrollBar(scrollBar);

        int selectColor = getResources().getColor(R.color.my_black);
        int unselectColor = getResources().getColor(R.color.text_unselect);
        mFixedIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unselectColor));

        // Kept in a field because getViewForTab, which runs later from the adapter, inflates the
        // tab views with it.
        inflater = LayoutInflater.from(getApplicationContext());
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mFixedIndicator, mViewPager);
        // The child fragment manager makes the tab fragments children of this fragment, so their
        // lifecycle follows this fragment's.
        indicatorViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    @OnClick({R.id.siv_launch, R.id.siv_search})
    public void onViewClick(View view) {
        int viewId = view.getId();
        // A logged-in user goes to GalleryActivity; without one, the same login toast used by the
        // watch list is shown.
        if (viewId == R.id.siv_launch) {
            if (AVUser.getCurrentUser() != null) {
                startActivity(new Intent(getActivity(), GalleryActivity.class));
            } else {
                showToast(getString(R.string.login_first));
            }
        }
    }

    /**
     * getCount() comes from titles. Adding a title without a fragment at the same index makes getFragmentForPage
     * throw IndexOutOfBoundsException.
     */
    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Resolved when the adapter is built inside onCreateViewLazy, while the fragment is attached
         * and getString can reach resources.
         */
        private String[] titles = { getString(R.string.leancloud_new), getString(R.string.leancloud_follow) };

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Reuses a tab view passed back by the indicator and inflates only when there is
                // none; the cast below needs tab_top's root view to be a TextView.
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns the prebuilt instance for the position, so a page recreated by the pager
            // gets the same fragment object again.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_community;
    }
}
