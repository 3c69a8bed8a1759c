/*
 * Screen for cutting a selected video, picking a background track and saving the result to the
 * media store. onCreate hands the selected items and the video path to a VideoCutter, which builds
 * the clip and audio strips. Scrolling a strip reports a position that the activity seeks the
 * VideoView to. Play-state changes of the VideoView start and stop both a 50 ms handler loop,
 * which calls the cutter's syncProgress, and the cutter's audio. Saving runs the cutter's export
 * on a thread pool, inserts the file into the media store and posts the new item on EventBus.
 */
package com.tordezo.idol.ui.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.view.AudioView;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.apublic.utils.MediaUtil;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.VideoAdapter;
import com.tordezo.idol.event.ActionResult;
import com.tordezo.idol.ui.edit.VideoCutter;
import com.tordezo.idol.ui.view.MyHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class VideoCutActivity extends BaseActivity {
    /**
     * Play/pause button. Its selected state mirrors playback and is set from the play-state
     * listener, not from the click handler.
     */
    @BindView(R.id.siv_play)
    StateImageView mIvStartStop;

    @BindView(R.id.tv_save)
    TextView mTvSave;

    @BindView(R.id.curr_time)
    TextView mCurrTime;

    @BindView(R.id.total_time)
    TextView mTotalTime;

    @BindView(R.id.video_view)
    VideoView mIjkPlayer;

    @BindView(R.id.ll_video)
    LinearLayout mLlVideo;

    @BindView(R.id.ll_container_video)
    LinearLayout mContainerVideo;

    @BindView(R.id.ll_container_music)
    LinearLayout mContainerMusic;

    @BindView(R.id.rg_edit_video)
    RadioGroup mRadioGroup;

    @BindView(R.id.audio_view)
    AudioView mAudioView;

    @BindView(R.id.empty_view_first)
    View mEmptyFirst;

    @BindView(R.id.empty_view_last)
    View mEmptyLast;

    @BindView(R.id.progress_bar)
    View mProgressBar;

    @BindView(R.id.my_scroll_view)
    MyHorizontalScrollView mHorizontalScrollView;

    @BindView(R.id.my_scroll_view_audio)
    MyHorizontalScrollView mScrollViewAudio;

    @BindView(R.id.iv_music_back_in_time)
    ImageView mIvBackInTime;

    @BindView(R.id.iv_music_beach)
    ImageView mIvBeach;

    /**
     * Paths of the two selectable background tracks, built in onCreate and passed to setAudioTrack
     * when their thumbnail is tapped.
     */
    private String backInTimeMusicPath;

    private String beachMusicPath;

    private StringBuilder mFormatBuilder;

    private Formatter mFormatter;

    /**
     * Created once in onCreate and exited in onDestroy. Every listener and click handler reaches
     * the cutter through this field.
     */
    private VideoCutter videoEditController;

    /**
     * True until the player first reaches state 3. That first start only loads the video, and the
     * listener pauses it at once.
     */
    private boolean first = true;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // The shared selection list is copied into a new ArrayList before it is handed to the
        // cutter.
        ArrayList<MediaItem> selectedList = new ArrayList<>(VideoAdapter.selectedItems);
        String video = getIntent().getStringExtra("video_path");
        videoEditController = new VideoCutter();
        // init has to run before buildClipViews, which lays the clips out into the scroll views
        // and container. The listeners registered later also use the cutter, so they are set up
        // last.
        videoEditController.init(this, selectedList, video);
        videoEditController.buildClipViews(mHorizontalScrollView, mScrollViewAudio, mContainerVideo, mAudioView,
                mEmptyFirst, mEmptyLast);
        // The path is turned into a file URI. This start() only runs until the first playing
        // state, where the listener pauses the player and fills in the time labels.
        mIjkPlayer.setUrl("file://" + video);
        mIjkPlayer.start();
        // Both music tracks are read as files from the app's files directory, and their album art
        // fills the two thumbnails once the assets download has unpacked them.
        backInTimeMusicPath = getFilesDir().getAbsolutePath() + File.separator + "BackInTime.mp3";
        beachMusicPath = getFilesDir().getAbsolutePath() + File.separator + "beach.mp3";
        // If either file is missing, both thumbnails keep the image the layout gives them. The
        // click handlers still pass the path to setAudioTrack.
        if (new File(backInTimeMusicPath).exists() && new File(beachMusicPath).exists()) {
            mIvBackInTime.setImageBitmap(MediaUtil.getAlbumArt(new File(backInTimeMusicPath)));
            mIvBeach.setImageBitmap(MediaUtil.getAlbumArt(new File(beachMusicPath)));
        }
        initListeners();
    }

    // 设置监听器
    private void initListeners() {
        videoEditController.setProgressListener(
                new VideoCutter.ProgressListener() {

                    @Override
                    public void onPositionChanged(int position, int currPosition, int maxTime) {
                        // The labels are checked for null because the view binding's unbind sets
                        // them to null, and a callback may still arrive after that.
                        if (mTotalTime != null) {
                            mTotalTime.setText(MediaUtil.stringForTime(maxTime));
                        }
                        if (mCurrTime != null) {
                            mCurrTime.setText(MediaUtil.stringForTime(currPosition));
                        }
                        // While the user scrolls a strip, playback is paused so the frame shown
                        // follows the scrolled position instead of running on.
                        if (mIjkPlayer.isPlaying()) {
                            mIjkPlayer.pause();
                        }
                        // Seeks near the end are skipped. With totalDuration 10000, position 9899
                        // still seeks (9899 < 9900), but 9900 does not.
                        if (position < videoEditController.totalDuration - 100L) {
                            mIjkPlayer.seekTo(position, 3);
                        }
                    }

                    @Override
                    public void onPlayProgress(int currPosition, int maxTime) {
                        if (mTotalTime != null) {
                            mTotalTime.setText(MediaUtil.stringForTime(maxTime));
                        }
                        if (mCurrTime != null) {
                            mCurrTime.setText(MediaUtil.stringForTime(currPosition));
                        }
                    }
                });
        mIjkPlayer.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    // 播放中
                    case 3:

                        // On the first arrival, playback is paused and the duration and position
                        // are shown, so the screen opens on a still frame with its times filled
                        // in.
                        if (first) {
                            first = false;
                            mIjkPlayer.pause();
                            mTotalTime.setText(MediaUtil.stringForTime((int) mIjkPlayer.getDuration()));
                            mCurrTime.setText(MediaUtil.stringForTime((int) mIjkPlayer.getCurrentPosition()));
                        } else {
                            // Handler mHandler每隔50ms的时间同步一次进度
                            mHandler.removeMessages(7788);
                            mHandler.sendEmptyMessage(7788);
                            mIvStartStop.setSelected(true);
                            // Audio is started only here and paused in case 4, so the background
                            // track follows the player's state whatever changed it.
                            videoEditController.startAudio();
                        }

                        break;
                    // 暂停播放
                    case 4:
                        mHandler.removeMessages(7788);
                        mIvStartStop.setSelected(false);
                        videoEditController.pauseAudio();
                        break;
                    // 释放
                    case 5:
                        mHandler.removeMessages(7788);
                        mIvStartStop.setSelected(false);
                        // The loop has already been removed at this point, so no queued message
                        // calls syncProgress on the released player.
                        mIjkPlayer.release();
                        break;
                    default:
                        break;
                }
            }
        });
        // The two tabs trade height between the strips: video mode uses dp_60 for the clip strip
        // and dp_18 for the audio strip, and music mode uses dp_30 and dp_48. Only video mode
        // turns on selection mode in the clip scroll view.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_video:
                        mLlVideo.setVisibility(View.VISIBLE);
                        mContainerMusic.setVisibility(View.GONE);
                        videoEditController.setViewHeight(mContainerVideo,
                                (int) getResources().getDimension(R.dimen.dp_60));
                        videoEditController.setViewHeight(mScrollViewAudio,
                                (int) getResources().getDimension(R.dimen.dp_18));
                        videoEditController.setSelectionMode(mHorizontalScrollView, true);
                        break;
                    case R.id.rb_music:
                        mLlVideo.setVisibility(View.GONE);
                        mContainerMusic.setVisibility(View.VISIBLE);
                        videoEditController.setViewHeight(mContainerVideo,
                                (int) getResources().getDimension(R.dimen.dp_30));
                        videoEditController.setViewHeight(mScrollViewAudio,
                                (int) getResources().getDimension(R.dimen.dp_48));
                        videoEditController.setSelectionMode(mHorizontalScrollView, false);
                        break;
                }
            }
        });
    }

    // 播放进度更新
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7788) {
                mHandler.sendEmptyMessageDelayed(7788, 50);
                videoEditController.syncProgress(mIjkPlayer);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused only if it is playing. The play-state listener's case 4 then stops
        // the progress loop and the cutter's audio.
        if (mIjkPlayer.isPlaying()) {
            mIjkPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop is stopped before the player is released, so no queued message syncs against a
        // released player. The cutter is exited last.
        mHandler.removeMessages(7788);
        // 释放资源
        mIjkPlayer.release();
        videoEditController.exit();
    }

    @OnClick({R.id.siv_play, R.id.tv_save, R.id.iv_music_back_in_time, R.id.iv_music_beach, R.id.siv_exit, R.id.siv_cut, R.id.iv_music_none})
    public void onViewClick(final View v) {
        switch (v.getId()) {
            case R.id.siv_exit:
                finish();
                break;
            case R.id.siv_play:
                // State 3 is the playing state handled in onPlayStateChanged. In any other state,
                // paused included, the tap goes through the cutter's play with the player.
                if (mIjkPlayer.getCurrentPlayState() == 3) {
                    mIjkPlayer.pause();
                } else {
                    videoEditController.play(mIjkPlayer);
                }
                break;
            case R.id.tv_save:
                // The visible progress bar doubles as a busy flag, so taps on save while an export
                // runs are ignored. The bar is hidden again on both the success path and the null
                // path.
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // 开启一个任务处理过程
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // The export runs on the thread pool, and UI changes go back through
                            // runOnUiThread. When exportCutVideo returns null, only the progress
                            // bar is hidden.
                            String exPath = videoEditController.exportCutVideo();
                            if (exPath != null) {
                                Uri uri;
                                // insertVideo runs before exPath is deleted. The video info below
                                // is read through the returned uri, not through exPath.
                                uri = MediaStoreUtils.insertVideo(getContentResolver(), exPath);
                                new File(exPath).delete();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setVisibility(View.GONE);
                                        new NormalResultTipDialog(VideoCutActivity.this)
                                                .showMessage(getString(R.string.video_edit_save_success));
                                    }
                                });
                                Pair<String, Long> pair = MediaUtil.getVideoInfo(
                                        MediaStoreUtils.getFileDescriptor(getContentResolver(), uri));
                                // If the video info cannot be read, nothing is posted, even though
                                // the success dialog has already been queued on the UI thread.
                                if (pair != null) {
                                    // pair.second is divided by 1000 to give durationMs, which is
                                    // shown as minutes and seconds. For example, 125,000,000 gives
                                    // durationMs 125,000, which is 125 seconds, and the text
                                    // 02:05.
                                    long durationMs = pair.second / 1000;
                                    String durationFormat = String.format(
                                            "%02d:%02d",
                                            durationMs / 1000 / 60, durationMs / 1000 % 60
                                    );
                                    MediaItem mediaItem = new MediaItem();
                                    mediaItem.path = exPath;
                                    mediaItem.durationText = durationFormat;
                                    mediaItem.uri = uri;
                                    mediaItem.durationMillis = durationMs;
                                    // 发送消息
                                    EventBus.getDefault().post(new ActionResult(false, mediaItem));
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    };
                    // The task runs on the shared pool, so the export does not block the UI
                    // thread.
                    ThreadPools.executor.execute(task);
                }
                break;
            case R.id.siv_cut:
                videoEditController.splitClip(mIjkPlayer, mScrollViewAudio, mContainerVideo);
                break;
            case R.id.iv_music_back_in_time:
                videoEditController.setAudioTrack(backInTimeMusicPath);
                break;
            case R.id.iv_music_beach:
                videoEditController.setAudioTrack(beachMusicPath);
                break;
            case R.id.iv_music_none:
                // null is passed to setAudioTrack for the no-music thumbnail, unlike the two path
                // cases above.
                videoEditController.setAudioTrack(null);
                break;
            default:
                break;
        }
    }
}
