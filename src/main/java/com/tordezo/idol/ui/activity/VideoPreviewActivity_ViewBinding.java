/*
 * Connects VideoPreviewActivity's bound fields and click handler to views under a given root. The
 * constructor looks up seven field views and four click targets, two of which also fill fields.
 * Each view must exist, and the exit and play views must also be of the declared type. Taps on
 * exit, play, share and delete go to onViewClick through debouncing listeners. unbind clears the
 * seven fields and the four listeners, and may run only once.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.idol.R;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the fields; set to null on the first unbind.
   */
  private VideoPreviewActivity target;

  private View viewSivExit;

  private View viewIvPlay;

  private View viewTvShare;

  private View viewTvDelete;

  /**
   * A missing ID or wrong view type throws, and the description string names the field or method
   * in that error.
   */
  public VideoPreviewActivity_ViewBinding(final VideoPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mIjkPlayer = Utils.findRequiredViewAsType(source, R.id.ijk_player, "field 'mIjkPlayer'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "field 'mSivExit' and method 'onViewClick'");
    // The view found once is cast to StateImageView for the field and reused for the click
    // listener.
    target.mSivExit = Utils.castView(view, R.id.siv_exit, "field 'mSivExit'", StateImageView.class);
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvStartStop' and method 'onViewClick'");
    // Cast to ImageView for mIvStartStop, whose selected state shows play or pause.
    target.mIvStartStop = Utils.castView(view, R.id.iv_play, "field 'mIvStartStop'", ImageView.class);
    viewIvPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mCurrTime = Utils.findRequiredViewAsType(source, R.id.curr_time, "field 'mCurrTime'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
    target.mFlControl = Utils.findRequiredViewAsType(source, R.id.fl_control, "field 'mFlControl'", FrameLayout.class);
    // Share and delete have no field, so only the view reference is kept, to remove the listener
    // in unbind.
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onViewClick'");
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onViewClick'");
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VideoPreviewActivity target = this.target;
    // A second call throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIjkPlayer = null;
    target.mSivExit = null;
    target.mIvStartStop = null;
    target.mCurrTime = null;
    target.mSeekBar = null;
    target.mTotalTime = null;
    target.mFlControl = null;

    // The saved view references let the listeners be removed after the activity's fields are
    // cleared.
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
  }
}
