/*
 * Extends the base post row with an inline video player. bindPost resolves the post's first file
 * id to a URL in the background, shows the thumbnail and a time label, and reacts to the player's
 * play-state changes. Tapping the player releases, replays or starts it, depending on its current
 * state. A Timer refreshes the label every 200 ms after state 3. It is cancelled on states 0 and 5
 * and on rebinding, and the label goes back to the full duration. mBoundPost guards the
 * asynchronous URL lookup, so a recycled holder ignores results for an earlier post.
 */
package com.tordezo.idol.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetFileCallback;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;

import java.util.Timer;
import java.util.TimerTask;

public class PostVideoHolder extends PostBaseHolder {
    @BindView(R.id.ijk_player)
    VideoView ijkVideoView;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.iv_thum)
    ImageView mIvThum;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.progress_bar)
    View bufferingBar;
    /**
     * The latest post passed to bindPost, compared by identity in the URL callback.
     */
    private Post mBoundPost;
    /**
     * Non-null only while the label refresh is running; reset to null on every cancel so the next
     * state 3 can start a fresh one.
     */
    private Timer timer;

    public PostVideoHolder(View itemView, boolean isOwnPost, OnPostDeleteListener deleteListener) {
        super(itemView, isOwnPost, deleteListener);
    }

    /**
     * State 3 releases the player, state 5 replays it, and any other state starts playback.
     */
    @OnClick(R.id.ijk_player)
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.ijk_player:
                if(ijkVideoView.getCurrentPlayState()==3){
                    ijkVideoView.release();
                }else if(ijkVideoView.getCurrentPlayState()==5){
                    ijkVideoView.replay(true);
                }else{
                    ijkVideoView.start();
                }
                break;
        }
    }

    @Override
    public void bindPost(Post post) {
        super.bindPost(post);
        mBoundPost = post;
        final Post boundPost = post;

        //设置视频地址
        AVFile.withObjectIdInBackground(post.getFiles().get(0), new GetFileCallback<AVFile>() {
            @Override
            public void done(AVFile avFile, AVException e) {
                // A lookup that finishes after the holder was rebound to another post is dropped,
                // so its URL never reaches the player.
                if (e == null && mBoundPost == boundPost) {
                    ijkVideoView.setUrl(avFile.getUrl());
                }
            }
        });
        final long duration = post.getDuration();
        // The duration is divided by 1000 and always printed with 0 minutes; for example, 45300
        // gives 45 and shows 0:45.
        mTvTime.setText(String.format("%01d:%02d", 0, duration / 1000));

        AVFile aVFile = post.getThumb();
        if (aVFile != null) {
            ImageLoader.loadThumbnail(mContext,aVFile.getUrl(),mIvThum);
        }

        // Cancelling a timer left from the previous post keeps it from writing that post's
        // countdown into this label.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing before adding keeps one state listener per holder, so rebinding does not stack
        // callbacks from earlier posts.
        ijkVideoView.clearOnVideoViewStateChangeListeners();
        ijkVideoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {

            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // States 0 and 5 show the play icon and thumbnail, stop any running timer and
                // restore the full duration; state 1 swaps the play icon for the buffering bar,
                // and state 2 hides the bar.
                switch (playState) {
                    case 0:
                        mIvPlay.setVisibility(View.VISIBLE);
                        mIvThum.setVisibility(View.VISIBLE);
                        bufferingBar.setVisibility(View.GONE);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            mTvTime.setText(String.format("%01d:%02d", 0, duration / 1000));
                        }
                        break;
                    case 1:
                        mIvPlay.setVisibility(View.GONE);
                        bufferingBar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bufferingBar.setVisibility(View.GONE);
                        break;
                    case 3:
                        mIvPlay.setVisibility(View.GONE);
                        mIvThum.setVisibility(View.GONE);
                        // The null check stops repeated state 3 events from starting a second
                        // timer.
                        if (timer == null) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs off the UI thread, so the label update is
                                    // posted to the view; for example, duration 30000 and position
                                    // 12500 give 17500 / 1000 = 17, which shows 0:17.
                                    mTvTime.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            long currentPosition = ijkVideoView.getCurrentPosition();
                                            mTvTime.setText(String.format("%01d:%02d", 0, (duration - currentPosition) / 1000));
                                        }
                                    });
                                }
                            }, 0, 200);
                        }
                        break;
                    case 5:
                        mIvPlay.setVisibility(View.VISIBLE);
                        mIvThum.setVisibility(View.VISIBLE);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            mTvTime.setText(String.format("%01d:%02d", 0, duration / 1000));
                        }
                        break;
                }
            }
        });
    }

}
