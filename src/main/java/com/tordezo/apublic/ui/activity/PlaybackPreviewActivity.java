/*
 * Full-screen pager that previews a list of media items: local items can be shared and remote ones
 * downloaded. The list comes from a static holder on LocalMediaFragment or RemoteMediaFragment,
 * chosen by the "local" extra. PreviewPagerAdapter holds one VideoView per page position, and the
 * activity finds the active one through currentIndex, answering its playing, paused and completed
 * callbacks. While a video plays, handler message 1 refreshes the seek bar and time labels once a
 * second. Downloads run on OkHttp's worker thread, stream into a new MediaStore entry, report
 * progress through message 2 and finish on the UI thread.
 */
package com.tordezo.apublic.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.tordezo.apublic.R;
import com.tordezo.apublic.event.MediaSelection;
import com.tordezo.apublic.playback.LocalMediaFragment;
import com.tordezo.apublic.playback.RemoteMediaFragment;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.playback.preview.PreviewCallback;
import com.tordezo.apublic.playback.preview.PreviewPagerAdapter;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.dialog.ProgressBarDialog;
import com.tordezo.apublic.ui.view.HackyViewPager;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.OnClickCallback;
import com.branerex.pano.PanoModeParser;

import org.greenrobot.eventbus.EventBus;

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
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class PlaybackPreviewActivity extends BaseActivity implements PreviewCallback {

    @BindView(R.id.iv_play)
    ImageView mIvStartStop;
    @BindView(R.id.view_pager)
    HackyViewPager mViewPager;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.total_time)
    TextView mTotalTime;
    @BindView(R.id.curr_time)
    TextView mCurrTime;
    @BindView(R.id.video_progress)
    SeekBar mVideoProgress;
    @BindView(R.id.iv_share_download)
    ImageView mIvShareDownload;
    @BindView(R.id.top_view)
    View mTopView;
    @BindView(R.id.bottom_view)
    View mBottomView;

    /**
     * Read from the "local" extra; it picks share or download behaviour and the icon on the
     * share/download button.
     */
    private boolean isLocal;
    /**
     * Position of the page on screen; every lookup in pagerAdapter.videoViews uses it.
     */
    private int currentIndex;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Whether the top and bottom bars are slid into view; starts true because they begin on
     * screen.
     */
    private boolean controlsVisible = true;

    /**
     * Last position in ms passed to seekTo while dragging, used to skip seeks smaller than one
     * second.
     */
    private float   lastSeekPosition;
    private ArrayList<MediaItem> items;
    /**
     * mFormatter writes into this builder; stringForTime clears it before each format so that one
     * pair is reused.
     */
    private StringBuilder      mFormatBuilder;
    private Formatter          mFormatter;
    private ProgressBarDialog  progressDialog;
    /**
     * Most recent download call, read by the dialog's cancel callback and by onDownloadFailed.
     */
    private Call               call;
    private ContentResolver    mContentResolver;

    @SuppressLint ("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // Message 1 reschedules itself, so the refresh loop runs until message 1 is
                    // removed in onVideoPaused, onVideoCompleted, deleteCurrent or onDestroy.
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    // download progress: (percent, file size in 100 KB units)
                    @SuppressWarnings ("unchecked")
                    Pair<Integer, Integer> pair = (Pair<Integer, Integer>) msg.obj;
                    progressDialog.updateProgress(0, pair.first, pair.second);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing "local" extra reads as false, which selects the remote list.
            int index = bundle.getInt("index");
            isLocal = bundle.getBoolean("local");
            if (isLocal) {
                items = LocalMediaFragment.mediaManager.getItems();
                mIvShareDownload.setImageResource(R.drawable.icon_share);
            } else {
                items = RemoteMediaFragment.selectionHolder.getItems();
                mIvShareDownload.setImageResource(R.drawable.icon_download);
            }
            pagerAdapter = new PreviewPagerAdapter(items, this);
            mViewPager.setAdapter(pagerAdapter);
            // The page listener is not registered yet, so this initial selection does not reach
            // onPageSelected; initPlayback sets currentIndex and the time label itself.
            mViewPager.setCurrentItem(index);
            initPlayback(index);
        }
        mContentResolver = this.getContentResolver();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        progressDialog = new ProgressBarDialog(this);
    }

    /**
     * Registers the page and seek-bar listeners, then sets the state for the first page that
     * onPageSelected would otherwise set.
     */
    private void initPlayback(final int index) {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bottom bar stays hidden on the new page until its video reports playing,
                // when onVideoPlaying shows it again.
                mBottomView.setVisibility(View.GONE);
                MediaItem item = items.get(position);
                // Shows the first 10 characters of the description as the time label, so each
                // description needs at least 10 characters.
                mTvTime.setText(item.description.substring(0, 10));

                if (!isLocal) {
                    // For remote items, useRemoteUrl marks an item that has already been
                    // downloaded and selects the filled download icon.
                    if (item.useRemoteUrl) {
                        mIvShareDownload.setImageResource(R.drawable.icon_download_p);
                    } else {
                        mIvShareDownload.setImageResource(R.drawable.icon_download);
                    }
                }
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);

                // currentIndex still holds the page being left at this point, so its video is
                // paused before the index moves.
                VideoView vv = pagerAdapter.videoViews.get(currentIndex);
                if (vv != null && vv.isPlaying()) {
                    vv.pause();
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        mVideoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // isPressed limits the pause and resume pair to the user's touch drag.
                if (seekBar.isPressed()) {
                    VideoView vv = pagerAdapter.videoViews.get(currentIndex);
                    if (vv != null) {
                        vv.start();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar.isPressed()) {
                    VideoView vv = pagerAdapter.videoViews.get(currentIndex);
                    if (vv != null && vv.isPlaying()) {
                        vv.pause();
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress set in code by updateProgress leaves the bar unpressed, so only a user
                // drag causes a seek.
                if (seekBar.isPressed()) {
                    VideoView vv = pagerAdapter.videoViews.get(currentIndex);
                    if (vv != null) {
                        float seekPosition;
                        // Maps bar progress to a time in ms, e.g. a max of 1000, progress 250 and
                        // a duration of 60000 ms give 15000 ms.
                        seekPosition = (progress + 0.0f) * vv.getDuration() / seekBar.getMax();
                        // Seeks only after the target moves more than 1000 ms from the last seek,
                        // which limits seekTo calls during a drag; lastSeekPosition is not reset
                        // between pages.
                        if (Math.abs(seekPosition - lastSeekPosition) > 1000) {
                            vv.seekTo((int) seekPosition);
                            lastSeekPosition = seekPosition;
                        }
                    }
                }
            }
        });
        currentIndex = index;
        mTvTime.setText(items.get(index).description.substring(0, 10));
        if (!isLocal) {
            // Only the filled icon is set here; otherwise the plain download icon from onCreate
            // stays.
            if (items.get(index).useRemoteUrl) {
                mIvShareDownload.setImageResource(R.drawable.icon_download_p);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop so that no queued message calls updateProgress after teardown.
        mHandler.removeMessages(1);
        // Releases every VideoView the adapter created, then the shared player.
        for (Integer key : pagerAdapter.videoViews.keySet()) {
            VideoView videoView = pagerAdapter.videoViews.get(key);
            if (videoView != null) {
                videoView.release();
            }
        }
        VideoViewManager.instance().releaseVideoPlayer();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.playback_preview_activity;
    }

    @OnClick({R.id.iv_back, R.id.iv_play, R.id.iv_delete, R.id.iv_share_download})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            this.finish();
        } else if (id == R.id.iv_play) {
            VideoView mVideoView = pagerAdapter.videoViews.get(currentIndex);
            if (mVideoView == null) return;
            // 3 is the playing state
            if (mVideoView.getCurrentPlayState() == 3) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
        } else if (id == R.id.iv_delete) {
            // Deletion runs only after the user confirms in the dialog.
            new NormalSelectTipDialog(this).setPreventBack(true).showMessageWithCallback(getString(R.string.ensure_delete),
                    new OnClickCallback() {
                        @Override
                        public void onClick() {
                            deleteCurrent();
                        }
                    });
        } else if (id == R.id.iv_share_download) {
            shareOrDownloadCurrent();
        }
    }

    /**
     * Local images and videos are shared through ACTION_SEND with their uri and a wildcard MIME
     * type, and any other local media type does nothing. A remote item is downloaded only when
     * there is enough storage and it is not already marked as downloaded.
     */
    private void shareOrDownloadCurrent() {
        if (isLocal) {
            MediaItem item = items.get(currentIndex);
            if (item.mediaType == MediaItem.MediaType.TYPE_IMG) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, item.uri);
                intent.setType("image/*");
                startActivity(intent);
            } else if (item.mediaType == MediaItem.MediaType.TYPE_VIDEO) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, item.uri);
                intent.setType("video/*");
                startActivity(intent);
            }
        } else {
            if (!FileUtils.hasEnoughSpace()) {
                showToast(getString(R.string.storage_little));
                return;
            }
            final MediaItem item = items.get(currentIndex);
            if (item.useRemoteUrl) {
                showToast(getString(R.string.downloaded));
            } else {
                progressDialog.showWithTotal(1, new OnClickCallback() {
                    @Override
                    public void onClick() {
                        // Cancelling makes the download end in onDownloadFailed, which sees the
                        // call cancelled and skips the failure toast.
                        if (call.isExecuted()) {
                            call.cancel();
                        }
                    }
                });
                // Drops the first 12 characters of localPath to get the file name. Its suffix
                // later decides whether it is stored as an image or a video.
                String nameTemp = item.localPath.substring(12);
                downloadFile(item.url, nameTemp);
            }
        }
    }


    /**
     * Releases the current video, removes the media it shows, drops it from the list and then
     * either rebuilds the pager or closes when the list is empty. setResult(1) is set on both
     * paths.
     */
    private void deleteCurrent() {
        VideoView vv = pagerAdapter.videoViews.get(currentIndex);
        if (vv != null) {
            vv.release();
            mHandler.removeMessages(1);
        }
        if (isLocal) {
            MediaItem item = items.get(currentIndex);
            // Local deletion removes the MediaStore entry, plus the cache folder "pano_" +
            // description when the url parses as a pano mode.
            MediaStoreUtils.deleteMedia(this.getContentResolver(), item.uri);
            if (PanoModeParser.parseMode(item.url) != null) {
                FileUtils.deleteDirectory(AppPaths.cacheDir + "/pano_" +
                        item.description);
            }
        } else {
            // Remote deletion is only announced: a MediaSelection with true is posted for
            // subscribers to handle.
            EventBus.getDefault().post(new MediaSelection(items.get(currentIndex), true));
        }
        items.remove(currentIndex);
        if (items.size() > 0) {
            // A fresh adapter is needed because videoViews are keyed by position, and every
            // position after the removed item has shifted down.
            pagerAdapter = new PreviewPagerAdapter(items, this);
            mViewPager.setAdapter(pagerAdapter);
            // Steps back one page, e.g. deleting index 3 of 5 shows index 2, and deleting index 0
            // clamps to 0, which shows the item that moved up.
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            mViewPager.setCurrentItem(currentIndex);
            setResult(1);
        } else {
            setResult(1);
            this.finish();
        }
    }


    /**
     * Called once a second from handler message 1 while a video plays; maps the playback position
     * and buffer level of the current page onto the seek bar and fills both time labels.
     */
    protected void updateProgress() {
        VideoView vv = pagerAdapter.videoViews.get(currentIndex);
        if (vv != null) {
            int currentProgress = (int) vv.getCurrentPosition();
            int duration = (int) vv.getDuration();
            // An unknown or zero duration leaves the primary progress unchanged and avoids
            // dividing by zero.
            if (duration > 0) {
                int progress;
                // E.g. 30000 of 60000 ms with a bar max of 1000 gives progress 500.
                progress = (int) (currentProgress * 1.0 / duration * mVideoProgress.getMax());
                mVideoProgress.setProgress(progress);
            }
            int percent = vv.getBufferedPercentage();
            // Buffered percent is scaled by 10, e.g. 45 gives 450, and 90 or more fills the
            // secondary bar to max.
            if (percent >= 90) {
                mVideoProgress.setSecondaryProgress(mVideoProgress.getMax());
            } else {
                mVideoProgress.setSecondaryProgress(percent * 10);
            }
            if (mTotalTime != null) {
                mTotalTime.setText(stringForTime(duration));
            }
            if (mCurrTime != null) {
                mCurrTime.setText(stringForTime(currentProgress));
            }
        }
    }

    /**
     * Rounds to whole seconds, e.g. 3725400 ms gives 3725 s and "1:02:05", while 65000 ms gives
     * "01:05".
     */
    protected String stringForTime(int timeMs) {
        int totalSeconds = Math.round(timeMs / 1000.0f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Formatter appends to the shared builder, so without this reset each result would carry
        // the previous text.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Slides both bars back from their off-screen offsets over 200 ms, animating only when they
     * are hidden so shown bars do not jump.
     */
    private void showControls() {
        if (!controlsVisible) {
            ObjectAnimator.ofFloat(mTopView, "translationY", -mTopView.getHeight(), 0).setDuration(200).start();
            ObjectAnimator.ofFloat(mBottomView, "translationY", mBottomView.getHeight(), 0).setDuration(200).start();
        }
        controlsVisible = true;
    }

    /**
     * Moves the top bar up and the bottom bar down by their own heights, off screen.
     */
    private void hideControls() {
        ObjectAnimator.ofFloat(mTopView, "translationY", 0, -mTopView.getHeight()).setDuration(200).start();
        ObjectAnimator.ofFloat(mBottomView, "translationY", 0, mBottomView.getHeight()).setDuration(200).start();
        controlsVisible = false;
    }

    /**
     * A tap on the image toggles the bars.
     */
    @Override
    public void onImageClick() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void onVideoPlaying() {
        mBottomView.setVisibility(View.VISIBLE);
        // Clearing pending message 1 first keeps a single refresh loop when playing is reported
        // more than once.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
        // The selected state shows the play button as playing.
        mIvStartStop.setSelected(true);
    }

    @Override
    public void onVideoPaused() {
        mHandler.removeMessages(1);
        mIvStartStop.setSelected(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoView videoView = pagerAdapter.videoViews.get(currentIndex);
        if (videoView == null) return;
        // State 3 is playing, as in onViewClick; playback pauses when the activity stops.
        if (videoView.getCurrentPlayState() == 3) {
            videoView.pause();
        }
    }

    @Override
    public void onVideoCompleted() {
        mHandler.removeMessages(1);
        mIvStartStop.setSelected(false);
        // Fills the bar on completion, since the last one-second refresh may have run before the
        // end.
        mVideoProgress.setProgress(mVideoProgress.getMax());
    }

    /**
     * Each download uses a new client, and its callbacks run on OkHttp's background thread, so UI
     * work goes through mHandler or runOnUiThread.
     */
    public void downloadFile(String url, final String fileName) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        // Stored before enqueueing so the dialog's cancel callback and onDownloadFailed can read
        // it.
        this.call = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call e, IOException error) {
                onDownloadFailed(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success response closes the body and fails before any MediaStore entry is
                // created.
                if (!response.isSuccessful()) {
                    response.close();
                    onDownloadFailed(null);
                    return;
                }
                ContentValues values = new ContentValues();
                Uri uri;
                // A name whose suffix maps to an image type, in any case, becomes an image, and
                // everything else becomes MP4 video.
                String mimeType = URLConnection.guessContentTypeFromName(fileName.toLowerCase(Locale.ROOT));
                if (mimeType != null && mimeType.startsWith("image/")) {
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
                    // From Android Q, RELATIVE_PATH places the file under DCIM plus cameraSubDir;
                    // older versions get an absolute DATA path under the public DCIM folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + MediaStoreUtils.cameraSubDir);
                    } else {
                        values.put(MediaStore.Images.ImageColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + MediaStoreUtils.cameraSubDir + File.separator + fileName);
                    }
                    uri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + MediaStoreUtils.cameraSubDir);
                    } else {
                        values.put(MediaStore.Images.ImageColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + MediaStoreUtils.cameraSubDir + File.separator + fileName);
                    }
                    uri = mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }

                InputStream is = null;
                byte[] buf = new byte[10240];
                int len;
                double sum = 0;
                double fileSize;
                OutputStream fos = null;
                try {
                    // contentLength is -1 when the size is unknown, and the fileSize > 0 check
                    // then reports 0 percent.
                    fileSize = (double) response.body().contentLength();

                    is = response.body().byteStream();
                    // A failed insert goes through the catch block with a null uri, so there is no
                    // entry to delete.
                    if (uri == null) throw new IOException("insert failed");
                    fos = mContentResolver.openOutputStream(uri);
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        fos.write(buf, 0, len);
                        // Sent once per buffer of up to 10240 bytes, e.g. 2500000 of 10000000
                        // bytes gives 25 percent and a size of 100.
                        int progress = fileSize > 0 ? (int) (sum / fileSize * 100) : 0;
                        Pair<Integer, Integer> pair = new Pair<>(progress, (int) (fileSize / 100000));
                        mHandler.obtainMessage(2, pair).sendToTarget();
                        fos.flush();
                    }
                    fos.flush();
                    fos.close();
                    // Completion is marked on the UI thread: the dialog is dismissed, the icon
                    // filled and the current item updated.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            mIvShareDownload.setImageResource(R.drawable.icon_download_p);
                            // Marks the item as downloaded, so reselecting it shows the filled
                            // icon and tapping download again only shows a toast; the saved copy
                            // is what the video page then plays.
                            items.get(currentIndex).uri = uri;
                            items.get(currentIndex).useRemoteUrl = true;
                            // Posts a MediaSelection with false, whereas deleteCurrent posts true.
                            EventBus.getDefault().post(new MediaSelection(items.get(currentIndex), false));
                        }
                    });
                } catch (IOException e) {
                    // Any IOException while reading or writing removes the partly written entry;
                    // returning skips the media scan.
                    onDownloadFailed(uri);
                    return;
                } finally {
                    // Closes the streams on the failure path too; errors while closing are
                    // ignored.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {

                    }
                }
                // On legacy storage the file path is scanned so it appears in the media index;
                // only a finished download reaches here.
                if (MediaStoreUtils.isLegacyStorage()) {
                    FileUtils.scanMediaFile(PlaybackPreviewActivity.this,
                            new File(MediaStoreUtils.getPathFromUri(uri, mContentResolver)));
                }
            }
        });
    }

    /**
     * Can run on the worker thread: the MediaStore entry is deleted there and the UI work is done
     * on the main thread.
     */
    private void onDownloadFailed(final Uri uri) {
        if (uri != null) {
            MediaStoreUtils.deleteMedia(mContentResolver, uri);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                // A cancel chosen by the user dismisses the dialog without the failure toast.
                if (!call.isCanceled()) {
                    showToast(getString(R.string.download_fail));
                }
            }
        });
    }

    @Override
    protected boolean requestHideNavigation() {
        return true;
    }
}
