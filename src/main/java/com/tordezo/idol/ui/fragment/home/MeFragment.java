/*
 * Shows the current user's post feed in a pull-to-refresh list, with a header that shrinks as the
 * list scrolls, a settings button and a sign-out popup. onCreateViewLazy builds the popup, the
 * refresh header and an MVCUltraHelper that loads UserPostFeed data into ProfilePostAdapter, and
 * it loads only when a user is logged in. Sign-out and reloadUser both push the current user, or
 * null, into the feed and the adapter before refreshing. Scroll handling pauses Glide image
 * loading during scrolling and releases the video player of each row that leaves the window.
 * onDestroyViewLazy removes the listeners and releases the shared player.
 */
package com.tordezo.idol.ui.fragment.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVUser;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.observablescrollview.ObservableRecyclerView;
import com.tordezo.apublic.ui.observablescrollview.ObservableScrollViewCallbacks;
import com.tordezo.apublic.ui.observablescrollview.ScrollState;
import com.tordezo.apublic.ui.view.PtrClassicRefreshLayout;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.ProfilePostAdapter;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.feed.UserPostFeed;
import com.tordezo.idol.ui.activity.SettingsActivity;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class MeFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    ObservableRecyclerView mRecyclerView;
    @BindView(R.id.siv_set)
    StateImageView mSivSet;
    @BindView(R.id.top_view)
    View mTopView;
    @BindView(R.id.rotate_header_list_view_frame)
    PtrClassicRefreshLayout mRotateHeaderListViewFrame;

    private ProfilePostAdapter userAdapter;
    private MVCHelper<List<Post>> refreshHelper;
    private UserPostFeed userModel;
    /**
     * Set from AVUser.getCurrentUser in onCreateViewLazy and reloadUser, and cleared on sign-out.
     */
    private boolean loggedIn = false;
    /**
     * Scroll distance in pixels over which the head shrinks and the top bar fades in, taken from
     * dp_58.
     */
    private float headerHeight;
    private PopupWindow signOutPopup;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.dp_58);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_sign_out, null);
        signOutPopup = new PopupWindow(view, getResources().getDimensionPixelSize(R.dimen.dp_100), getResources().getDimensionPixelSize(R.dimen.dp_40));
        // Focus, outside touch and a background drawable together let a tap outside the popup or
        // the back key dismiss it.
        signOutPopup.setFocusable(true);
        signOutPopup.setOutsideTouchable(true);
        signOutPopup.setBackgroundDrawable(new ColorDrawable());
        signOutPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        view.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutPopup.dismiss();
                NormalSelectTipDialog normalSelectTipDialog = new NormalSelectTipDialog(getActivity());
                // Only after the user confirms: log out, clear the user from both feed and
                // adapter, then refresh so the list reloads for no user.
                normalSelectTipDialog.showMessageWithCallback(getString(R.string.leancloud_sign_out_sure), new OnClickCallback() {
                    @Override
                    public void onClick() {
                        AVUser.logOut();
                        loggedIn = false;
                        userModel.setUser(null);
                        userAdapter.setUser(null);
                        refreshHelper.refresh();
                    }
                });
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setPtrFrameLayout(mRotateHeaderListViewFrame);
        mRotateHeaderListViewFrame.setHeaderView(header);
        // Horizontal swipes are left to child views instead of starting a pull. Pinning the
        // content keeps it still while the header is pulled.
        mRotateHeaderListViewFrame.disableWhenHorizontalMove(true);
        mRotateHeaderListViewFrame.setPinContent(true);
        mRotateHeaderListViewFrame.addPtrUIHandler(header);

        userModel = new UserPostFeed();
        userAdapter = new ProfilePostAdapter(getActivity(), true);
        // The helper drives loading: on refresh it asks userModel for data, hands the results to
        // userAdapter and shows progress in the refresh frame.
        refreshHelper = new MVCUltraHelper<>(mRotateHeaderListViewFrame);
        refreshHelper.setDataSource(userModel);
        refreshHelper.setAdapter(userAdapter);
        AVUser avUser = AVUser.getCurrentUser();
        loggedIn = avUser != null;
        // With no logged-in user nothing is loaded here, and the list stays empty until reloadUser
        // runs.
        if (loggedIn) {
            userModel.setUser(avUser);
            userAdapter.setUser(avUser);
            refreshHelper.refresh();
        }

        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Rows that scroll out of the window release their player, so off-screen videos
                // stop and free their resources.
                VideoView videoView = (VideoView) view.findViewById(R.id.ijk_player);
                if (videoView != null) {
                    videoView.release();
                }
            }
        });
        mRecyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            boolean pivotSet = false;
            View headView = null;

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The pivot is set once, on the first drag, when the head has been laid out and
                // its width and height are nonzero. Placing it at bottom centre makes the head
                // shrink toward its bottom edge.
                if (!pivotSet && dragging) {
                    pivotSet = true;
                    headView = userAdapter.headHolder.getHeadLayout();
                    headView.setPivotX(headView.getWidth() / 2);
                    headView.setPivotY(headView.getHeight());
                }
                if (pivotSet) {
                    // Shrink the header to half size and fade in the top bar over the first headerHeight pixels
                    if (scrollY < headerHeight) {
                        // For example, with headerHeight 150 and scrollY 75 the ratio is 0.5, the
                        // scale is 0.75 and the top bar alpha is 0.5.
                        float ratio = scrollY / headerHeight;
                        headView.setScaleX(1 - 0.5f*ratio);
                        headView.setScaleY(1 - 0.5f*ratio);
                        mTopView.setAlpha(ratio);
                    } else if (scrollY < headerHeight * 5) {
                        headView.setScaleX(0.5f);
                        headView.setScaleY(0.5f);
                        mTopView.setAlpha(1);
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {}
        });
    }

    /**
     * Unlike onCreateViewLazy, this refreshes even when no user is logged in.
     */
    public void reloadUser() {
        // When no one is logged in, null is passed on, so the feed and the adapter drop any
        // previous user before the refresh.
        AVUser avUser = AVUser.getCurrentUser();
        loggedIn = avUser != null;
        userModel.setUser(avUser);
        userAdapter.setUser(avUser);
        refreshHelper.refresh();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_me;
    }

    @Override
    protected void onDestroyViewLazy() {
        // The listeners are detached before the view goes away, and the shared player is released
        // after the base class tears the view down.
        mRecyclerView.removeOnScrollListener(scrollListener);
        mRecyclerView.clearScrollViewCallbacks();
        super.onDestroyViewLazy();
        VideoViewManager.instance().releaseVideoPlayer();
    }

    /**
     * Image requests are paused while the list is dragged or settling and resumed once it is idle,
     * so loading does not compete with scrolling.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    com.bumptech.glide.Glide.with(getActivity()).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    com.bumptech.glide.Glide.with(getActivity()).pauseRequests();
                    break;
            }
        }
    };

    @OnClick({R.id.siv_set, R.id.siv_message})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.siv_set:
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // Started through the activity with request code 100, so the result is delivered
                // to the activity's onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(intent, 100);
                break;
        }
    }
}
