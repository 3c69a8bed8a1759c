/*
 * Shows one user's posts in a pull-to-refresh list with a header that shrinks and a top bar that
 * fades in as the list scrolls. onCreate sets up the refresh header and the list, and an
 * MVCUltraHelper that pairs a UserPostFeed data source with a ProfilePostAdapter. It then starts
 * the first refresh for the user passed in the intent. Scroll callbacks drive the header animation
 * and pause Glide image requests while the list moves, and detached rows release their video
 * players. onDestroy removes the scroll listeners and releases the shared video player.
 */
package com.tordezo.idol.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.observablescrollview.ObservableRecyclerView;
import com.tordezo.apublic.ui.observablescrollview.ObservableScrollViewCallbacks;
import com.tordezo.apublic.ui.observablescrollview.ScrollState;
import com.tordezo.apublic.ui.view.PtrClassicRefreshLayout;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.ProfilePostAdapter;
import com.tordezo.idol.feed.UserPostFeed;
import com.tordezo.idol.constant.Post;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class ProfileDetailActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    ObservableRecyclerView mRecyclerView;
    @BindView(R.id.rotate_header_list_view_frame)
    PtrClassicRefreshLayout mRotateHeaderListViewFrame;
    @BindView(R.id.top_view)
    View mTopView;
    @BindView(R.id.tv_user_name)
    TextView mTvName;
    private MVCHelper<List<Post>> refreshPresenter;
    private UserPostFeed userProvider;
    /**
     * Scroll distance in pixels over which the header animates, read from the dp_58 dimension.
     */
    private float headerHeight;
    /**
     * The list adapter; the scroll callback reaches through it to the header layout.
     */
    private ProfilePostAdapter headerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before any scroll callback runs, because onScrollChanged divides by it.
        headerHeight = (float) getResources().getDimensionPixelSize(R.dimen.dp_58);
        // 下拉刷新
        MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setPtrFrameLayout(mRotateHeaderListViewFrame);
        mRotateHeaderListViewFrame.setHeaderView(header);
        // Keeps the pull-to-refresh gesture from starting while the user drags sideways.
        mRotateHeaderListViewFrame.disableWhenHorizontalMove(true);
        mRotateHeaderListViewFrame.setPinContent(true);
        mRotateHeaderListViewFrame.addPtrUIHandler(header);
        // 附加列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // scrollListener is a field initializer, so it already exists here even though it is
        // declared below onCreate.
        mRecyclerView.addOnScrollListener(scrollListener);

        userProvider = new UserPostFeed();
        headerHelper = new ProfilePostAdapter(this, false);
        // The data source and adapter are both set on the helper before refresh is called below.
        refreshPresenter = new MVCUltraHelper<>(mRotateHeaderListViewFrame);
        refreshPresenter.setDataSource(userProvider);
        refreshPresenter.setAdapter(headerHelper);

        // The user must arrive as a parcelable extra under "user"; getUsername is called on it
        // directly, so an intent without it fails here.
        AVUser avUser = getIntent().getParcelableExtra("user");
        mTvName.setText(avUser.getUsername());
        // The feed and the adapter get the same user, so the loaded posts and the header describe
        // one account.
        userProvider.setUser(avUser);
        headerHelper.setUser(avUser);
        refreshPresenter.refresh();

        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row that holds a player view releases it when it leaves the window, so
                // off-screen players stop holding their resources.
                VideoView video = view.findViewById(R.id.ijk_player);
                if (video != null) {
                    video.release();
                }
            }
        });
        // shrink the header image and fade in the top bar while scrolling
        mRecyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            // The pivot is set on the first drag only, and the header view is cached then for
            // every later call.
            boolean pivotSet = false;
            View scaledHeaderView = null;

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                if (!pivotSet && dragging) {
                    pivotSet = true;
                    scaledHeaderView = headerHelper.headHolder.getHeadLayout();
                    // Pivot at bottom centre, so the header shrinks toward its lower edge.
                    scaledHeaderView.setPivotX((float) (scaledHeaderView.getWidth() / 2));
                    scaledHeaderView.setPivotY((float) (scaledHeaderView.getHeight()));
                }
                // Example, with headerHeight at 58 px: scrollY 29 gives fraction 0.5, so the scale
                // is 0.75 and both alphas are 0.5; at scrollY 0 the scale is 1 and the top bar is
                // transparent.
                if (pivotSet && scrollY < headerHeight) {
                    float fraction = scrollY / headerHeight;
                    scaledHeaderView.setScaleX(1F - fraction * 0.5F);
                    scaledHeaderView.setScaleY(1F - fraction * 0.5F);
                    mTopView.setAlpha(fraction);
                    mTvName.setAlpha(fraction);
                } else if (pivotSet && scrollY < headerHeight * 5) {
                    scaledHeaderView.setScaleX(0.5F);
                    scaledHeaderView.setScaleY(0.5F);
                    mTopView.setAlpha(1F);
                    mTvName.setAlpha(1F);
                }
            }

            @Override
            public void onDownMotionEvent() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes what onCreate registered, so the list no longer calls into this finished
        // activity.
        mRecyclerView.removeOnScrollListener(scrollListener);
        mRecyclerView.clearScrollViewCallbacks();
        // Releases the player held by the shared VideoViewManager instance.
        VideoViewManager.instance().releaseVideoPlayer();
    }

    @OnClick(R.id.siv_exit)
    public void onViewClick(View view) {
        // Only the exit view is bound to this method, so any click reaching it closes the screen.
        int id = view.getId();
        if (id == R.id.siv_exit) {
            finish();
        }
    }

    /**
     * Pauses Glide while the list is dragged or settling and resumes once it is idle, so image
     * loading does not compete with scrolling; requests made meanwhile wait until the list stops.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Glide.with(ProfileDetailActivity.this).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Glide.with(ProfileDetailActivity.this).pauseRequests();
                    break;
            }
        }
    };

    @Override
    protected int getContentViewID() {
        return R.layout.activity_profile_detail;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }
}
