/*
 * Shows a pull-to-refresh list of posts loaded from FollowingPostFeed into a PostListAdapter. The
 * setup matches the all-posts list: a material header on the refresh frame, a vertical
 * RecyclerView, Glide requests paused while scrolling, and video players released when their rows
 * detach. An MVCUltraHelper drives the first load. After the load starts, a toast asks the user to
 * log in if no AVUser is signed in. onDestroyViewLazy removes the scroll listener and releases the
 * shared video player.
 */
package com.tordezo.idol.ui.fragment.community;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.view.PtrClassicRefreshLayout;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.PostListAdapter;
import com.tordezo.idol.feed.FollowingPostFeed;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.header.MaterialHeader;

public class WatchFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.rotate_header_list_view_frame)
    PtrClassicRefreshLayout mRotateHeaderListViewFrame;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setPtrFrameLayout(mRotateHeaderListViewFrame);
        mRotateHeaderListViewFrame.setHeaderView(header);
        // The content stays pinned while the header is pulled, and horizontal moves do not start a
        // pull, so swipes reach the enclosing ViewPager.
        mRotateHeaderListViewFrame.setPinContent(true);
        mRotateHeaderListViewFrame.disableWhenHorizontalMove(true);
        mRotateHeaderListViewFrame.addPtrUIHandler(header);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Rows without an ijk_player view return null here, so only rows that hold a video
                // player get released.
                VideoView videoView = view.findViewById(R.id.ijk_player);
                if (videoView != null) {
                    videoView.release();
                }
            }
        });

        // refresh() asks FollowingPostFeed for its first data and fills the adapter, with load
        // state shown through the refresh frame.
        MVCHelper irecyclerView = new MVCUltraHelper(mRotateHeaderListViewFrame);
        irecyclerView.setDataSource(new FollowingPostFeed());
        irecyclerView.setAdapter(new PostListAdapter(getActivity()));
        irecyclerView.refresh();

        // The check comes after the load has started, so it only shows a prompt and does not
        // prevent or cancel the request.
        if (AVUser.getCurrentUser() == null) {
            showToast(getString(R.string.login_first));
        }
    }

    /**
     * A field, so the exact instance added in onCreateViewLazy can be passed to
     * removeOnScrollListener.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Glide.with(getActivity()).resumeRequests();
                    break;

                // A drag and a fling both pause image loading; only the idle state resumes it.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Glide.with(getActivity()).pauseRequests();
                    break;
            }
        }
    };

    @Override
    protected void onDestroyViewLazy() {
        // Removed before base teardown, so no scroll callback reaches the fragment while it tears
        // down.
        mRecyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyViewLazy();
        // Frees the player tracked by the shared VideoViewManager, which covers a video that was
        // playing when the view was destroyed.
        VideoViewManager.instance().releaseVideoPlayer();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_watch;
    }
}
