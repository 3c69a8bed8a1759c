/*
 * Shows a user's followees and followers as two tabbed fragment pages, with the user passed in
 * through the "avuser" extra. onCreate builds both fragments, hooks the indicator to the ViewPager
 * through the inner adapter, and then fetches the friendship lists in the background. When they
 * arrive it gives each fragment its list. Page index 0 is followees and 1 is followers, and the
 * fragment list, the tab titles and getCount all depend on that order.
 */
package com.tordezo.idol.ui.activity;

import android.graphics.Color;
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFriendship;
import com.avos.avoscloud.AVFriendshipQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.callback.AVFriendshipCallback;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.fragment.follower.FolloweeFragment;
import com.tordezo.idol.ui.fragment.follower.FollowerFragment;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表页面
 */

public class FollowerActivity extends BaseActivity {

    @BindView(R.id.fixed_indicator)
    FixedIndicatorView mFixedIndicator;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tv_user_name)
    TextView mTvName;

    private LayoutInflater mInflater;
    /**
     * Pages in adapter order; getFragmentForPage indexes into this list directly.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();

    private FollowerFragment mFollowerFragment;
    private FolloweeFragment mFolloweeFragment;

    private FollowerPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be present: a null user throws at getUsername. mTvName is used right after
        // super.onCreate, so the views must already be bound by then.
        AVUser user = getIntent().getParcelableExtra("avuser");
        mTvName.setText(user.getUsername());

        mFolloweeFragment = new FolloweeFragment();
        mFragments.add(mFolloweeFragment);
        mFollowerFragment = new FollowerFragment();
        mFragments.add(mFollowerFragment);

        ColorBar colorBar = new ColorBar(getApplicationContext(), Color.BLACK, 3);
        mFixedIndicator.setScrollBar(colorBar);
        int colorSelect = getResources().getColor(R.color.my_black);
        int colorNormal = getResources().getColor(R.color.text_unselect);
        mFixedIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(colorSelect, colorNormal));
        mInflater = LayoutInflater.from(getApplicationContext());
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mFixedIndicator, mViewPager);
        mPagerAdapter = new FollowerPagerAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mPagerAdapter);
        // The default is true, which opens on the followers page at index 1; callers pass false to
        // start on followees.
        if (getIntent().getBooleanExtra("is_follower", true)) {
            indicatorViewPager.setCurrentItem(1, false);
        }
        loadFriendship(user);
    }

    /**
     * The two include calls ask the query to fetch the full user objects for both sides, not just
     * references. If the callback gets no friendship object, as with an error, neither fragment is
     * updated.
     */
    private void loadFriendship(AVUser user) {
        AVFriendshipQuery friendshipQuery = user.friendshipQuery();
        friendshipQuery.include("followee");
        friendshipQuery.include("follower");
        friendshipQuery.getInBackground(new AVFriendshipCallback() {
            @Override
            public void done(AVFriendship avFriendship, AVException e) {
                if (avFriendship != null) {
                    List<AVUser> followees = avFriendship.getFollowees();
                    List<AVUser> followers = avFriendship.getFollowers();
                    mFolloweeFragment.setUsers(followees);
                    mFollowerFragment.setUsers(followers);
                }

            }
        });
    }

    @OnClick(R.id.siv_exit)
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.siv_exit:
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_follower;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    private class FollowerPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] mTabTitles = {getString(R.string.leancloud_follow), getString(R.string.leancloud_follower)};

        public FollowerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fixed at 2, so it has to match the sizes of mFragments and mTabTitles.
         */
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(mTabTitles[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return mFragments.get(position);
        }
    }

}
