/*
 * Shows the media list of a connected remote device, grouped by timestamp, and lets the user
 * preview, select, delete or download items. List replies arrive as JSON messages on the EventBus.
 * onMessage turns them into a TreeMap of groups and hands that to the pager that feeds the adapter
 * through the pull-to-refresh helper. Delete and download both work from the shared pendingItems
 * queue. Deletes are sent over SocketClient and confirmed by reply 784. Downloads run one at a
 * time through OkHttp into MediaStore and report back to the main thread through mHandler messages
 * 1, 2 and 3, which advance the queue until it is empty.
 */
package com.tordezo.apublic.playback;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tordezo.apublic.R;
import com.tordezo.apublic.bus.SocketClient;
import com.tordezo.apublic.event.MediaSelection;
import com.tordezo.apublic.playback.contract.PreviewItemListener;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.ui.activity.PlaybackPreviewActivity;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.dialog.PanoPreviewDialog;
import com.tordezo.apublic.ui.dialog.PanoSelectDialog;
import com.tordezo.apublic.ui.dialog.ProgressBarDialog;
import com.tordezo.apublic.ui.dialog.StitchingDialog;
import com.tordezo.apublic.ui.view.PtrClassicRefreshLayout;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.OnClickCallback;

import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.header.MaterialHeader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteMediaFragment extends Fragment {
    private RadioGroup mRadioGroup;
    private ImageView leftButton;
    private TextView rightButton;
    private TextView titleView;
    private ImageView downloadButton;
    /**
     * Decides what the header buttons and item clicks do: in SELECT a click toggles an item, in
     * PREVIEW it opens the item. initContent sets it before initHeader reads it.
     */
    private SelectPreviewMode mode;
    private ExpandableListView mExpandableListView;
    private ProgressBar mProgressBar;
    private PlaybackAdapter adapter;
    private ContentResolver mContentResolver;
    private Call downloadCall;
    /**
     * Filled either with the items to delete (left button) or the items to download (download
     * button), so one batch replaces the other. downloadNext consumes it from the front, and reply
     * 784 removes its contents from selectionHolder.
     */
    private LinkedList<MediaItem> pendingItems = new LinkedList<>();
    /**
     * Which list the pager loads. SHOW_MODE_PANO also changes the delete key to "dir" and keeps
     * the download button hidden.
     */
    private ShowMode showMode;
    /**
     * Media already on the device, queried once in initContent. Remote entries matched against it
     * get useRemoteUrl and the local uri.
     */
    private ArrayList<com.tordezo.apublic.utils.MediaItem> localMedia;
    /**
     * The item whose download is in flight. It is set on the main thread before the request is
     * enqueued, and the callback thread writes its uri after the body is saved.
     */
    private MediaItem currentItem;
    /**
     * Besides paging, it holds startTime and lastTime, which each parsed list entry widens.
     */
    private LocalMediaPager dataSource;
    private MVCHelper<TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>> loader;
    private ProgressBarDialog progressDialog;

    public enum SelectPreviewMode {
        SelectOrPreview_SELECT,
        SelectOrPreview_PREVIEW
    }
    public SelectPreviewMode getMode() {
        return mode;
    }
    /**
     * Each construction replaces the static selectionHolder, so code that reads it sees the data
     * of the most recently created fragment.
     */
    public RemoteMediaFragment() {
        selectionHolder = new PlaybackData();
    }

    /**
     * Static, so it can be reached without a fragment reference. initContent attaches the
     * adapter's grouped items to it.
     */
    public static PlaybackData selectionHolder;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Pair<Integer, Integer> progress = (Pair) msg.obj;
                    // currentItem has already been removed from the queue, so the count shown is
                    // the number still waiting after the current file.
                    progressDialog.updateProgress(pendingItems.size(), progress.first, progress.second);
                    break;
                case 2:
                    // The saved item is marked in the holder and the list is redrawn before the
                    // queue advances.
                    selectionHolder.markSelected(currentItem);
                    adapter.notifyDataSetChanged();
                    downloadNextOrFinish();
                    break;
                // Message 3 marks one failed download. It shows the error, if any, then starts the
                // next one or closes the dialog once the queue is empty.
                case 3:
                    if (msg.obj != null && getActivity() != null) {
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    downloadNextOrFinish();
                    break;
            }
        }
    };

    /**
     * Reads mode, so it must run after initContent has set it. The right button toggles between
     * the two modes; the left and download buttons act only in SELECT mode and otherwise close the
     * activity.
     */
    private void initHeader(View v) {
        leftButton = v.findViewById(R.id.v2_hgplayback_leftbutton);
        titleView = v.findViewById(R.id.v2_hgplayback_title);
        rightButton = v.findViewById(R.id.v2_hgplayback_right);
        downloadButton = v.findViewById(R.id.iv_download);
        if (mode.equals(SelectPreviewMode.SelectOrPreview_SELECT)) {
            rightButton.setText(R.string.cancel);
        } else {
            rightButton.setText(R.string.select);
        }
        titleView.setText(R.string.tuku);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals(SelectPreviewMode.SelectOrPreview_SELECT)) {
                    switchToPreview();
                } else {
                    switchToSelect();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals(SelectPreviewMode.SelectOrPreview_SELECT)) {
                    // getPosition is the count shown in the selected-count title; with zero a
                    // toast is shown instead of the confirm dialog.
                    if (selectionHolder.getPosition() > 0) {
                        new NormalSelectTipDialog(getContext()).setPreventBack(true).showMessageWithCallback(String.format(getResources().getString(R.string.v2_hg_delete_num), selectionHolder.getPosition()), new OnClickCallback() {
                            @Override
                            public void onClick() {
                                mProgressBar.setVisibility(View.VISIBLE);
                                // The queue is rebuilt from the selection and reportSelection
                                // sends it. The spinner stays visible until reply 784 hides it.
                                pendingItems.clear();
                                pendingItems.addAll(selectionHolder.getSelectedItems());
                                reportSelection();

                                String title = String.format(getResources().getString(R.string.v2_hg_selectnum), selectionHolder.getPosition());
                                titleView.setText(title);
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), R.string.v2_hg_delete, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    getActivity().finish();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals(SelectPreviewMode.SelectOrPreview_SELECT)) {
                    // Only items without useRemoteUrl, meaning no local match was found, are
                    // queued. For example, 5 selected with 2 already on the device queues 3, and
                    // the dialog asks about 3.
                    pendingItems.clear();
                    for (MediaItem item : selectionHolder.getSelectedItems()) {
                        if (!item.useRemoteUrl) {
                            pendingItems.add(item);
                        }
                    }

                    if (pendingItems.size() > 0) {
                        // Free space is checked before the confirm dialog, so nothing is queued
                        // for download when space is short.
                        if (FileUtils.hasEnoughSpace()) {
                            new NormalSelectTipDialog(getContext()).setPreventBack(true).showMessageWithCallback(String.format(getResources().getString(R.string.v2_hg_download_num), pendingItems.size()), new OnClickCallback() {
                                @Override
                                public void onClick() {
                                    // Starts the first transfer. downloadNext opens the progress
                                    // dialog with the full queue size as the total.
                                    downloadNext();
                                    String title = String.format(getResources().getString(R.string.v2_hg_selectnum), selectionHolder.getPosition());
                                    titleView.setText(title);
                                }
                            });
                        } else {
                            ((MediaActivity) getActivity()).showToast(getString(R.string.storage_little));
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.v2_hg_delete, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Does nothing when already in preview, so the radio listener can call it on every change.
     * Leaving select mode clears all selections in the adapter.
     */
    private void switchToPreview() {
        if (mode != SelectPreviewMode.SelectOrPreview_PREVIEW) {
            rightButton.setText(R.string.select);
            titleView.setText(R.string.tuku);
            leftButton.setImageResource(R.drawable.arrow_left_whilte);
            leftButton.setPadding(0, 0, 0, 0);
            mode = SelectPreviewMode.SelectOrPreview_PREVIEW;
            downloadButton.setVisibility(View.GONE);
            adapter.clearAllSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike switchToPreview it has no guard and does not clear selections. It restores the count
     * title from the holder.
     */
    private void switchToSelect() {
        leftButton.setImageResource(R.drawable.icon_delete);
        rightButton.setText(R.string.cancel);
        leftButton.setPadding(20, 20, 20, 20);
        String title = String.format(getResources().getString(R.string.v2_hg_selectnum), selectionHolder.getPosition());
        titleView.setText(title);
        if (showMode != ShowMode.SHOW_MODE_PANO) {
            downloadButton.setVisibility(View.VISIBLE);
        }
        mode = SelectPreviewMode.SelectOrPreview_SELECT;
        adapter.notifyDataSetChanged();
    }

    /**
     * Every change of tab first drops back to preview, clearing the selection. The all, video and
     * picture tabs reload only when the mode actually changes, while the panorama tab reloads each
     * time it is checked.
     */
    private void initRadioGroup(View v) {
        mRadioGroup = v.findViewById(R.id.radio_group);
        final RadioButton mRadioButtonPano = v.findViewById(R.id.rb_pano);
        mRadioButtonPano.setVisibility(View.VISIBLE);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchToPreview();
                if (checkedId == R.id.rb_all) {
                    if (showMode != ShowMode.SHOW_MODE_ALL) {
                        showMode = ShowMode.SHOW_MODE_ALL;
                        refresh();
                    }
                } else if (checkedId == R.id.rb_video) {
                    if (showMode != ShowMode.SHOW_MODE_VIDEO) {
                        showMode = ShowMode.SHOW_MODE_VIDEO;
                        refresh();
                    }
                } else if (checkedId == R.id.rb_pic) {
                    if (showMode != ShowMode.SHOW_MODE_PIC) {
                        showMode = ShowMode.SHOW_MODE_PIC;
                        refresh();
                    }
                } else if (checkedId == R.id.rb_pano) {
                    showMode = ShowMode.SHOW_MODE_PANO;
                    refresh();
                }
            }
        });
    }

    /**
     * Order matters here. mode and showMode are set before createAdapter and initHeader read them,
     * the adapter exists before its groups are attached to the holder, and the loader is wired to
     * the pager and adapter before the first refresh.
     */
    private void initContent(View v) {
        mProgressBar = v.findViewById(R.id.playback_loading);
        mode = SelectPreviewMode.SelectOrPreview_PREVIEW;
        showMode = ShowMode.SHOW_MODE_ALL;
        adapter = createAdapter();
        selectionHolder.setGroupedItems(adapter.getGroupedItems());

        MaterialHeader refreshHeader = new MaterialHeader(getContext());
        refreshHeader.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        PtrClassicRefreshLayout classicRefreshLayout = v.findViewById(R.id.rotate_header_list_view_frame);
        refreshHeader.setPtrFrameLayout(classicRefreshLayout);
        classicRefreshLayout.setHeaderView(refreshHeader);
        classicRefreshLayout.setPinContent(true);
        classicRefreshLayout.disableWhenHorizontalMove(true);
        classicRefreshLayout.addPtrUIHandler(refreshHeader);
        mExpandableListView = v.findViewById(R.id.playbackmain_elv);
        mExpandableListView.setDivider(null);
        mExpandableListView.setChildDivider(null);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setDividerHeight(0);
        mExpandableListView.setChildIndicator(null);
        mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // pause image loading while the list is moving
                boolean scrolling = (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING);
                if (scrolling) {
                    Glide.with(getActivity()).pauseRequests();
                } else {
                    Glide.with(getActivity()).resumeRequests();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The helper ties pull-to-refresh on the layout to the pager and adapter. refresh here
        // starts the first load.
        loader = new MVCUltraHelper<>(classicRefreshLayout);
        dataSource = new LocalMediaPager();
        loader.setDataSource(dataSource);
        loader.setAdapter(adapter);
        loader.refresh();

        initHeader(v);
        initRadioGroup(v);
        // This device-media snapshot is taken once. refresh() does not update it, so later matches
        // use this list.
        localMedia = MediaManager.getInstance().queryMedia(getActivity().getContentResolver());
        progressDialog = new ProgressBarDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_remote_media, container, false);
        initContent(v);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is the preview launched from onItemClick; a result code of 1 from it reloads
        // the list.
        if (requestCode == 11 && resultCode == 1) {
            refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.notifyDataSetChanged();
    }

    /**
     * Assigns the adapter field as well as returning it. The listener's callbacks read adapter and
     * mode from the fragment, so they act on the current state when each event fires.
     */
    private PlaybackAdapter createAdapter() {
        adapter = new PlaybackAdapter(getActivity().getApplicationContext(), this, new PreviewItemListener() {
            @Override
            public void onItemClick(MediaItem item) {
                if (mode.equals(SelectPreviewMode.SelectOrPreview_SELECT)) {
                    // In select mode a click flips the item's downloaded flag and recomputes the
                    // count title from the holder.
                    item.downloaded = !item.downloaded;
                    String title = String.format(getResources().getString(R.string.v2_hg_selectnum), selectionHolder.getPosition());
                    titleView.setText(title);
                    adapter.notifyDataSetChanged();
                } else {
                    // A panorama with useRemoteUrl is already on the device and opens straight in
                    // the viewer. A "360" panorama first asks for a sky type and then stitches;
                    // any other panorama stitches with sky type 0.
                    if (item.mediaType == MediaItem.MediaType.TYPE_PANO) {
                        if (item.useRemoteUrl) {
                            PanoPreviewDialog dialog = new PanoPreviewDialog(getContext());
                            dialog.showPano(item.uri, "360".equals(item.remark));
                        } else if ("360".equals(item.remark)) {
                            final PanoSelectDialog selectDialog = new PanoSelectDialog(getActivity());
                            selectDialog.setAllowDismiss(true).showSelection(new OnClickCallback() {
                                @Override
                                public void onClick() {
                                    int skyType = selectDialog.getSkyType();
                                    StitchingDialog stitchingDialog = new StitchingDialog(getActivity());
                                    stitchingDialog.open(getActivity(), item, skyType);
                                }
                            }, true);
                        } else {
                            StitchingDialog stitchingDialog = new StitchingDialog(getActivity());
                            stitchingDialog.open(getActivity(), item, 0);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PlaybackPreviewActivity.class);
                        Bundle bundle = new Bundle();
                        // The preview receives the item's index in the holder's item list. Request
                        // code 11 ties its result back to onActivityResult.
                        bundle.putInt("index", selectionHolder.getItems().indexOf(item));
                        bundle.putBoolean("local", false);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 11);
                    }
                }
            }

            @Override
            public void clearItems() {
                if (adapter != null) {
                    // Each group is collapsed and re-expanded, which leaves every group expanded.
                    // The null check covers calls made before mExpandableListView is bound.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if( mExpandableListView != null){
                            mExpandableListView.collapseGroup(i);
                            mExpandableListView.expandGroup(i);
                        }
                    }
                }

            }

            @Override
            public void onItemRemoved(int position) {
                // After the group state changes, the title is recomputed from the holder's count.
                adapter.selectGroup(position);
                adapter.notifyDataSetChanged();
                String title = String.format(getResources().getString(R.string.v2_hg_selectnum), selectionHolder.getPosition());
                titleView.setText(title);
            }

            @Override
            public void onItemInserted(int position) {
                adapter.deselectGroup(position);
                adapter.notifyDataSetChanged();
                String title = String.format(getResources().getString(R.string.v2_hg_selectnum), selectionHolder.getPosition());
                titleView.setText(title);
            }
        });
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resolver is cached here because downloadFile uses it from the OkHttp callback
        // thread. Registration in onCreate is paired with unregistering in onDestroy.
        mContentResolver = getActivity().getContentResolver();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread and dispatches on msg_id. Messages with any other id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(JSONObject message) {
        int msgId = message.getIntValue("msg_id");
        switch (msgId) {
            case 776:
                // panorama list: "dir/name" entries
                if (message.getIntValue("type") == 0) {
                    JSONArray files = message.getJSONArray("param");
                    TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> result = new TreeMap<>(new MediaManager.MediaGroupComparator());
                    for (int i = 0; i < files.size(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        String filename = file.getString("filename");
                        String path = filename.substring(filename.indexOf('/') + 1);
                        MediaItem item = new MediaItem();
                        item.localPath = path;
                        item.remark = file.getString("panoType");
                        item.fileName = filename.substring(0, filename.indexOf('/'));
                        for (com.tordezo.apublic.utils.MediaItem local : localMedia) {
                            File localFile = new File(local.path);
                            // Matches a local file whose name starts with the first 14 characters
                            // of localPath, so localPath needs at least 14 characters. If several
                            // local files match, the last one's uri is kept.
                            if (localFile.getName().startsWith(item.localPath.substring(0, 14))) {
                                item.useRemoteUrl = true;
                                item.uri = local.uri;
                            }
                        }
                        // timestamp file name -> "yyyy-MM-dd HH:mm:ss"
                        StringBuilder sb = new StringBuilder(item.localPath);
                        sb.insert(4, "-");
                        sb.insert(7, "-");
                        sb.insert(10, " ");
                        sb.insert(13, ":");
                        sb.insert(16, ":");
                        item.description = sb.substring(0, 19);
                        item.mediaType = MediaItem.MediaType.TYPE_PANO;
                        // The download URL keeps the whole "dir/name" entry, not just localPath.
                        item.url = AppPaths.PANORAMA_URL + File.separator + filename;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            // Seconds since the epoch, read in the default time zone. startTime
                            // keeps the newest time and lastTime the oldest. A parse failure
                            // leaves both unchanged but still adds the item.
                            long time = simpleDateFormat.parse(item.description).getTime() / 1000;
                            if (time > dataSource.startTime) {
                                dataSource.startTime = time;
                            }
                            if (time < dataSource.lastTime) {
                                dataSource.lastTime = time;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Items with equal keys share one list, and the comparator orders the
                        // groups in the TreeMap.
                        MediaManager.MediaGroupKey key = new MediaManager.MediaGroupKey(item.tag, item.extra, item.description);
                        if (result.containsKey(key)) {
                            result.get(key).add(item);
                        } else {
                            List<MediaItem> s = new ArrayList<>();
                            s.add(item);
                            result.put(key, s);
                        }
                    }
                    // The pager is told the number of entries received, not the number of groups.
                    dataSource.onPageLoaded(result, files.size());
                }
                break;
            case 777:
                // photo and video list
                List<String> urls = message.getJSONArray("filename").toJavaList(String.class);
                TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> result = new TreeMap<>(new MediaManager.MediaGroupComparator());
                for (String url : urls) {
                    MediaItem item = new MediaItem();
                    item.localPath = url;
                    for (com.tordezo.apublic.utils.MediaItem local : localMedia) {
                        File localFile = new File(local.path);
                        // Unlike the panorama case, this match needs the whole remaining name to
                        // be equal, not just a prefix.
                        if (localFile.getName().equals(url.substring(12))) {
                            item.useRemoteUrl = true;
                            item.uri = local.uri;
                        }
                    }
                    StringBuilder sb = new StringBuilder(url.substring(12));
                    sb.insert(4, "-");
                    sb.insert(7, "-");
                    sb.insert(10, " ");
                    sb.insert(13, ":");
                    sb.insert(16, ":");
                    item.description = sb.substring(0, 19);
                    // Only "mp4" or "MP4" endings count as video; any other ending, including
                    // mixed case, is treated as an image.
                    if (url.endsWith("mp4") || url.endsWith("MP4")) {
                        item.mediaType = MediaItem.MediaType.TYPE_VIDEO;
                    } else {
                        item.mediaType = MediaItem.MediaType.TYPE_IMG;
                    }
                    item.url = AppPaths.MEDIA_URL + File.separator + url;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        long time = simpleDateFormat.parse(item.description).getTime() / 1000;
                        if (time > dataSource.startTime) {
                            dataSource.startTime = time;
                        }
                        if (time < dataSource.lastTime) {
                            dataSource.lastTime = time;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    MediaManager.MediaGroupKey key = new MediaManager.MediaGroupKey(item.tag, item.extra, item.description);
                    if (result.containsKey(key)) {
                        result.get(key).add(item);
                    } else {
                        List<MediaItem> s = new ArrayList<>();
                        s.add(item);
                        result.put(key, s);
                    }
                }
                dataSource.onPageLoaded(result, urls.size());
                break;
            case 784:
                // result of a delete request
                if ("true".equals((String) message.get("status"))) {
                    selectionHolder.removeItems(pendingItems);
                    adapter.notifyDataSetChanged();
                }
                mProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts the next queued download, or closes the dialog and returns to the preview once the
     * queue is empty.
     */
    private void downloadNextOrFinish() {
        // Called from handler messages 2 and 3, so a failure advances the queue just as a success
        // does.
        if (pendingItems.size() > 0) {
            downloadNext();
        } else {
            progressDialog.dismiss();
            switchToPreview();
        }
    }

    /**
     * Requires a non-empty queue, since removeFirst would throw; every caller checks this first.
     * The dialog opens once per batch, with the total taken before the first item is removed. Its
     * cancel callback empties the queue and cancels the running call, so onFailure posts nothing
     * for it.
     */
    private void downloadNext() {
        if (!progressDialog.isShowing()) {
            progressDialog.showWithTotal(pendingItems.size(), new OnClickCallback() {
                @Override
                public void onClick() {
                    pendingItems.clear();
                    if (downloadCall.isExecuted()) {
                        downloadCall.cancel();
                    }
                }
            });
        }
        currentItem = pendingItems.removeFirst();
        // The saved name is localPath with its first 12 characters dropped, the same cut used when
        // matching local files in onMessage.
        final String fileName = currentItem.localPath.substring(12);
        downloadFile(currentItem.url, fileName);
    }

    /**
     * Panorama deletes send the directory part of each entry under "dir"; other deletes send the
     * full localPath under "filename". Reply 784 reports the result.
     */
    private void reportSelection() {
        ArrayList<String> toDelete = new ArrayList<>();
        if (ShowMode.SHOW_MODE_PANO == showMode) {
            for (int i = 0; i < pendingItems.size(); i++) {
                toDelete.add(pendingItems.get(i).fileName);
            }
            SocketClient.getInstance().sendList(toDelete, "dir");
        } else {
            for (int i = 0; i < pendingItems.size(); i++) {
                toDelete.add(pendingItems.get(i).localPath);
            }
            SocketClient.getInstance().sendList(toDelete, "filename");
        }
    }

    /**
     * The pager gets the new mode before the adapter is emptied and the reload starts, so the
     * reload fetches the chosen list.
     */
    private void refresh() {
        dataSource.setShowMode(showMode);
        adapter.clear();
        loader.refresh();
    }

    /**
     * Both callbacks run on an OkHttp thread, so every UI update goes through mHandler. The 10 KiB
     * buffer belongs to this call alone.
     */
    public void downloadFile(String url, final String fileName) {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        final byte[] buffer = new byte[10 * 1024];
        downloadCall = client.newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call has already emptied the queue and closed the dialog.
                if (!call.isCanceled()) {
                    mHandler.obtainMessage(3, String.valueOf(e.getMessage())).sendToTarget();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx reply posts message 3 with text such as "HTTP 404" and advances the
                // queue.
                if (!response.isSuccessful()) {
                    response.close();
                    mHandler.obtainMessage(3, "HTTP " + response.code()).sendToTarget();
                    return;
                }
                // Below Q the file is written to a path built from the name, so a name that
                // resolves outside the DCIM subdirectory, such as one with "../" segments, is
                // refused. Message 3 with no text advances the queue without a toast.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    File targetDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM) + MediaStoreUtils.cameraSubDir);
                    if (!isInsideDir(targetDir, new File(targetDir, fileName))) {
                        response.body().close();
                        mHandler.sendEmptyMessage(3);
                        return;
                    }
                }
                InputStream is = null;
                OutputStream out = null;
                boolean saved = false;
                double totalLen = 0;
                double downloadedLen = 0;
                Uri uri;
                ContentValues values = new ContentValues();
                // A name whose suffix maps to an image type, in any case, is stored as an image.
                // Every other name goes into the video collection as video/mp4.
                String mimeType = URLConnection.guessContentTypeFromName(fileName.toLowerCase(Locale.ROOT));
                if (mimeType != null && mimeType.startsWith("image/")) {
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                    // From Q the row gets a relative path and MediaStore picks the file; earlier
                    // versions take an absolute path in DATA.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + MediaStoreUtils.cameraSubDir);
                    } else {
                        values.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM) + MediaStoreUtils.cameraSubDir
                                + File.separator + fileName);
                    }
                    uri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + MediaStoreUtils.cameraSubDir);
                    } else {
                        values.put(MediaStore.Video.Media.DATA, Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM) + MediaStoreUtils.cameraSubDir
                                + File.separator + fileName);
                    }
                    uri = mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
                try {
                    totalLen = response.body().contentLength();
                    is = response.body().byteStream();
                    // A null insert result is turned into an IOException, so it follows the same
                    // message-3 path as a stream error.
                    if (uri == null) throw new IOException("insert failed");
                    out = mContentResolver.openOutputStream(uri);
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        downloadedLen += read;
                        out.write(buffer, 0, read);
                        // Progress is a whole percent, e.g. 5 000 000 of 20 000 000 bytes gives
                        // 25. If the length is unknown, contentLength is -1 and 0 is shown.
                        Integer progress = totalLen > 0 ? (int) (downloadedLen / totalLen * 100) : 0;
                        // The size is sent in 100 000-byte units: 20 000 000 bytes gives 200. With
                        // an unknown length of -1 the cast yields 0.
                        Integer fileSize = (int) (totalLen / 100000);
                        Pair<Integer, Integer> message = new Pair<>(progress, fileSize);
                        mHandler.obtainMessage(1, message).sendToTarget();
                    }
                    out.flush();
                    out.close();
                    // Message 2 is posted only after the whole body is copied. A read or write
                    // error, or onFailure, posts message 3 so the queue still advances. The saved
                    // copy is what the preview then plays.
                    currentItem.uri = uri;
                    saved = true;
                    mHandler.sendEmptyMessage(2);
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        mHandler.obtainMessage(3, String.valueOf(e.getMessage())).sendToTarget();
                    }
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {

                        }
                    }
                }

                // A failed or cancelled transfer deletes the MediaStore row it inserted, so no
                // empty entry stays in the gallery.
                if (!saved) {
                    if (uri != null) {
                        mContentResolver.delete(uri, null, null);
                    }
                    return;
                }

                androidx.fragment.app.FragmentActivity activity = getActivity();
                // On legacy storage the written file is scanned by path, so the media index picks
                // up its contents.
                if (MediaStoreUtils.isLegacyStorage() && activity != null) {
                    FileUtils.scanMediaFile(activity, new File(MediaStoreUtils.getPathFromUri(uri, mContentResolver)));
                }
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator means a sibling such as "Camera2" does not count as inside "Camera", and
     * the directory itself returns false. An IOException also returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MediaSelection event) {
        if (event.selected) {
            ArrayList<String> selected = new ArrayList<>();
            selected.add(event.media.localPath);
            SocketClient.getInstance().sendList(selected, "filename");
        } else {
            selectionHolder.markSelected(event.media);
            adapter.notifyDataSetChanged();
        }
    }
}
