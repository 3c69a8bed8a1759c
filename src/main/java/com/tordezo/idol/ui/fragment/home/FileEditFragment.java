/*
 * Shows device videos in a grid with two tabs: camera originals and videos the app produced. The
 * user selects videos, and Next copies them into the cache directory, joins them into one MP4 when
 * there are several, and opens VideoCutActivity with the resulting path. Both lists are loaded on
 * a worker thread when the grid is first built, and tab changes swap which list the adapter shows.
 * ActionResult events from the event bus remove or add entries. Selection lives in the static
 * VideoAdapter.selectedItems, which is cleared whenever the grid is built and is read by both the
 * item callback and the Next worker.
 */
package com.tordezo.idol.ui.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.VideoAdapter;
import com.tordezo.idol.event.ActionResult;
import com.tordezo.idol.ui.activity.VideoCutActivity;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileEditFragment extends BaseFragment {

    @BindView(R.id.grid_view)
    GridView mGridView;
    @BindView(R.id.ll_empty)
    LinearLayout mLlEmpty;
    @BindView(R.id.rg_edit_video)
    RadioGroup mRgEditVideo;
    @BindView(R.id.progress_bar)
    View mProgressBar;
    @BindView(R.id.tv_message_tip)
    TextView mTvMessage;
    @BindView(R.id.tv_next)
    TextView mTvNext;

    /**
     * Loading replaces these references rather than filling the lists, and the adapter sees the
     * new lists only once showVideos is called with them.
     */
    ArrayList<MediaItem> originalVideos = new ArrayList<>();
    ArrayList<MediaItem> productionVideos = new ArrayList<>();

    private VideoAdapter gridAdapter;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        initGrid();
        initTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events keep arriving across view
        // recreation for as long as the fragment lives.
        super.onCreate(savedInstanceState);
        //注册事件分发
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionResult event) {
        // On success the item leaves the grid, then the list that holds the same path, checking
        // originals first. On failure the result is appended to the production list.
        if (event.success) {
            gridAdapter.removeItem(event.result);
            for (MediaItem item: originalVideos) {
                if (item.isSamePath(event.result)) {
                    originalVideos.remove(item);
                    // Returning right after remove ends the for-each before its iterator advances
                    // again, which would otherwise throw ConcurrentModificationException.
                    return;
                }
            }
            for (MediaItem item : productionVideos) {
                if (item.isSamePath(event.result)) {
                    productionVideos.remove(item);
                    return;
                }
            }
        } else {
            productionVideos.add(event.result);
        }
    }

    private void initGrid() {
        // One third of the screen width, for example 1080 px gives 360 px columns.
        int width = getResources().getDisplayMetrics().widthPixels / 3;
        mGridView.setColumnWidth(width);
        gridAdapter = new VideoAdapter(getContext(), R.layout.layout_grid_share_videoview, new ArrayList<>(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check item count
                if (VideoAdapter.selectedItems.size() > 0) {
                    // Next is shown only while at least one item is selected.
                    mTvNext.setVisibility(View.VISIBLE);
                } else {
                    mTvNext.setVisibility(View.GONE);
                }
            }
        });
        mGridView.setAdapter(gridAdapter);
        // The list is static, so selections left over from an earlier grid are dropped here.
        VideoAdapter.selectedItems.clear();
        // An empty originals list is treated as "not loaded yet", so a camera folder with no
        // videos is queried again each time the grid is built.
        if (originalVideos.size() == 0) {
            // Captured on the main thread so the worker never calls getActivity after the fragment
            // detaches.
            final Activity activity = getActivity();
            ThreadPools.executor.execute(new Runnable() {
                @Override
                public void run() {
                    originalVideos = MediaStoreUtils.queryVideos(activity.getContentResolver(), MediaStoreUtils.cameraPath);
                    productionVideos = MediaStoreUtils.queryVideos(activity.getContentResolver(), MediaStoreUtils.createPath);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // unbind nulls the view fields, so a query that finishes after the
                            // view is gone skips the UI update.
                            if (mProgressBar == null) {
                                return;
                            }
                            mProgressBar.setVisibility(View.GONE);
                            showVideos(originalVideos, VideoAdapter.DisplayMode.ORIGINAL);
                        }
                    });
                }
            });
        } else {
            mProgressBar.setVisibility(View.GONE);
            showVideos(originalVideos, VideoAdapter.DisplayMode.ORIGINAL);
        }
    }

    /**
     * The empty-state panel is visible exactly when the given list has no items.
     */
    private void showVideos(ArrayList<MediaItem> medias, VideoAdapter.DisplayMode mode) {
        gridAdapter.setItems(medias, mode);
        if (medias.size() == 0) {
            mLlEmpty.setVisibility(View.VISIBLE);
        } else {
            mLlEmpty.setVisibility(View.GONE);
        }
    }

    private void initTabs() {
        mRgEditVideo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs swaps both the list and the display mode, and the tip text
                // changes to match. The static selection is not cleared here.
                switch (checkedId) {
                    case R.id.rb_original:
                        showVideos(originalVideos, VideoAdapter.DisplayMode.ORIGINAL);
                        mTvMessage.setText(getString(R.string.video_edit_original_tip));
                        break;
                    case R.id.rb_production:
                        showVideos(productionVideos, VideoAdapter.DisplayMode.PRODUCTION);
                        mTvMessage.setText(getString(R.string.video_edit_production_tip));
                        break;
                }
            }
        });
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_file_edit;
    }

    @OnClick(R.id.tv_next)
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // The visible progress bar doubles as a busy flag, so taps are ignored while the
                // initial load or a previous copy is still running.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                mProgressBar.setVisibility(View.VISIBLE);
                final Activity activity = getActivity();
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on a worker thread and reads the static selection directly.
                        String[] files = new String[VideoAdapter.selectedItems.size()];
                        for (int i = 0; i < VideoAdapter.selectedItems.size(); i++) {
                            MediaItem videoItem = VideoAdapter.selectedItems.get(i);

                            // The copy keeps the source file's name inside AppPaths.cacheDir.
                            String path = AppPaths.cacheDir + File.separator + new File(videoItem.path).getName();
                            // A video that cannot be copied stops here, and the cutter is not
                            // opened.
                            if (!MediaStoreUtils.copyUriToFile(activity.getContentResolver(), videoItem.uri, path)) {
                                // A null array marks a failed copy, and the branch below then
                                // skips both joining and launching.
                                files = null;
                                break;
                            }
                            // The selected MediaItem now points at its cache copy, and this change
                            // is visible through every list that holds the same object.
                            videoItem.path = path;

                            files[i] = path;
                        }
                        VideoEditor editor = new VideoEditor();
                        String path;
                        if (files == null) {
                            path = null;
                        } else if (files.length > 1) {
                            // With two or more files, the joined video's path comes from
                            // executeConcatMP4. A null result also skips the launch.
                            path = editor.executeConcatMP4(files);
                        } else {
                            path = files[0];
                        }
                        // isAdded stops startActivity from running on a fragment that has been
                        // detached while the worker ran.
                        if (path != null && isAdded()) {
                            Intent intent = new Intent(activity, VideoCutActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("video_path", path);
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }
                        // The progress bar is hidden on the UI thread in every outcome, which also
                        // releases the busy flag checked above.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressBar != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
                break;
        }
    }
}
