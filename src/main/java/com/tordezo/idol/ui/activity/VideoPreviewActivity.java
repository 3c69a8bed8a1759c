/*
 * Plays a gallery video full screen from a URI passed in the Intent, with a seek bar, elapsed and
 * total time, and share and delete actions. A Handler message loop refreshes the seek bar and
 * times once a second while the player reports PLAYING, and is removed on pause, completion and
 * destroy. Completion releases and restarts the player, so the video loops. Delete removes the
 * MediaStore entry for the URI, closes the screen and posts an ActionResult carrying the file path
 * on EventBus.
 */
package com.tordezo.idol.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol.R;
import com.tordezo.idol.event.ActionResult;

import java.util.Formatter;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class VideoPreviewActivity extends BaseActivity {

    @BindView(R.id.ijk_player)
    VideoView mIjkPlayer;
    @BindView(R.id.siv_exit)
    StateImageView mSivExit;
    @BindView(R.id.iv_play)
    ImageView mIvStartStop;

    @BindView(R.id.curr_time)
    TextView mCurrTime;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.total_time)
    TextView mTotalTime;


    @BindView(R.id.fl_control)
    FrameLayout mFlControl;

    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;
    private Uri videoUri;
    private String videoPath;

    /**
     * Whether the control overlay is shown; a tap on the player fades it in or out over 200 ms,
     * changing only its alpha.
     */
    private boolean controlsVisible=true;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URI drives playback, sharing and deletion; the path is used only to identify the
        // item in the delete event.
        videoUri = Uri.parse(getIntent().getStringExtra("uri"));
        videoPath=getIntent().getStringExtra("path");
        if (videoUri != null) {
            mIjkPlayer.setUrl(videoUri.toString());
            mIjkPlayer.start();
        }
        mFormatBuilder = new StringBuilder();
        // The Formatter writes into mFormatBuilder, which stringForTime clears before each use.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        initListeners();
    }

    private void initListeners() {
        mIjkPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    ObjectAnimator.ofFloat(mFlControl, "alpha", 1, 0).setDuration(200).start();
                    controlsVisible=false;
                }else{
                    ObjectAnimator.ofFloat(mFlControl, "alpha", 0, 1).setDuration(200).start();
                    controlsVisible=true;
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
                    case VideoView.STATE_PLAYING:
                        // Pending messages are removed before sending so only one update loop runs
                        // at a time.
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(1);
                        mIvStartStop.setSelected(true);
                        break;
                    case VideoView.STATE_PAUSED:
                        mHandler.removeMessages(1);
                        mIvStartStop.setSelected(false);
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        mHandler.removeMessages(1);
                        // Releasing and starting again replays the video from the beginning, so
                        // playback loops.
                        mIjkPlayer.release();
                        mIjkPlayer.start();
                        break;
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float lastSeekPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // isPressed limits seeking to user drags, not to setProgress calls from
                // updateProgress. With max 1000, progress 500 on a 120,000 ms video maps to 60,000
                // ms.
                if (seekBar.isPressed()) {
                    float currentPosition = (progress + 0f) * mIjkPlayer.getDuration() / seekBar.getMax();
                    // Seeks only when the target moved over 1000 ms from the last seek, which
                    // limits seek calls during a drag; lastSeekPosition carries over between
                    // drags.
                    if(Math.abs(currentPosition-lastSeekPosition)>1000 ) {
                        mIjkPlayer.seekTo((int) currentPosition);
                        lastSeekPosition=currentPosition;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is held and onStopTrackingTouch restarts it.
                if (seekBar.isPressed() && mIjkPlayer.isPlaying()) {
                    mIjkPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.isPressed() && mIjkPlayer != null) {
                    mIjkPlayer.start();
                }
            }
        });


    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateProgress();
                mHandler.sendEmptyMessageDelayed(1,1000);
            }
        }
    };

    protected void updateProgress() {
        int currentPosition = (int) mIjkPlayer.getCurrentPosition();
        int duration = (int) mIjkPlayer.getDuration();

        //更新进度
        if (duration > 0) {
            // 计算进度
            int pos = (int) (currentPosition * 1.0 / duration * mSeekBar.getMax());
            mSeekBar.setProgress(pos);
        }

        // 缓冲区进度
        int bufferPercentage = mIjkPlayer.getBufferedPercentage();
        // At 90 percent or more the secondary bar is filled; below that the percentage times 10 is
        // used, e.g. 45 percent gives 450.
        if (bufferPercentage >= 90) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax());
        } else {
            mSeekBar.setSecondaryProgress(bufferPercentage * 10);
        }

        if (mTotalTime != null)
            mTotalTime.setText(stringForTime(duration));
        if (mCurrTime != null)
            mCurrTime.setText(stringForTime(currentPosition));

    }

    protected String stringForTime(int timeMs) {

        // Rounds to the nearest second: 65,499 ms gives 65 s, shown as 01:05, and 3,725,400 ms
        // gives 3725 s, shown as 1:02:05.
        int totalSeconds = Math.round(timeMs / 1000f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mIjkPlayer.isPlaying()) {
            mIjkPlayer.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(1);
        mIjkPlayer.release();
    }


    @OnClick({R.id.siv_exit, R.id.iv_play, R.id.tv_share, R.id.tv_delete})
    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.siv_exit:
                finish();
                break;
            case R.id.iv_play:
                // The button toggles on the player's state, and onPlayStateChanged updates its
                // selected look.
                if (mIjkPlayer.getCurrentPlayState() == VideoView.STATE_PLAYING) {
                    mIjkPlayer.pause();
                } else {
                    mIjkPlayer.start();
                }
                break;
            case R.id.tv_share:
                if (videoUri!=null){
                    Intent share=new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM,videoUri);
                    share.setType("video/*");
                    startActivity(share);
                }
                break;
            case R.id.tv_delete:
                new NormalSelectTipDialog(this).showMessageWithCallback(getString(R.string.ensure_delete), new OnClickCallback() {
                    @Override
                    public void onClick() {
                        // The player is released before the MediaStore entry is deleted, and the
                        // event is posted after finish is requested.
                        mIjkPlayer.release();
                        //删除相册中对应文件
                        MediaStoreUtils.deleteMedia(getContentResolver(),videoUri);

                        //关闭当前页面
                        finish();

                        //发送广播通知UI对该条目删除操作
                        MediaItem mediaItem=new MediaItem();
                        mediaItem.path=videoPath;
                        EventBus.getDefault().post(new ActionResult(true,mediaItem));
                    }
                });
                break;
        }

    }

}
