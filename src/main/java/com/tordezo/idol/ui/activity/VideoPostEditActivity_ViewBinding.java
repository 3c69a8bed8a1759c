/*
 * Connects VideoPostEditActivity's bound fields and click handler to views under a given root. The
 * constructor looks up five views by ID, each of which must exist. Taps on the play, exit and next
 * views go to onViewClick through debouncing listeners. unbind clears the activity's view fields
 * and the three listeners, and may run only once.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.idol.R;
import com.tordezo.idol2.view.RangeBar;

public class VideoPostEditActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the fields; set to null on the first unbind.
   */
  private VideoPostEditActivity target;

  private View viewSivExit;

  private View viewSivPlay;

  private View viewTvNext;

  /**
   * A missing ID or wrong view type throws, and the description string names the field or method
   * in that error.
   */
  public VideoPostEditActivity_ViewBinding(final VideoPostEditActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.rangeBar = Utils.findRequiredViewAsType(source, R.id.rangeBar, "field 'rangeBar'", RangeBar.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    // The play view fills the mImagePlay field and also gets a click listener, so it is looked up
    // once for both.
    view = Utils.findRequiredView(source, R.id.siv_play, "field 'mImagePlay' and method 'onViewClick'");
    target.mImagePlay = view;
    viewSivPlay = view;
    // Repeated taps in quick succession are dropped before reaching onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", IdolProgressView.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "method 'onViewClick'");
    viewTvNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VideoPostEditActivity target = this.target;
    // A second call throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.rangeBar = null;
    target.mVideoView = null;
    target.mImagePlay = null;
    target.mProgressBar = null;

    // The saved view references let the listeners be removed after the activity's fields are
    // cleared.
    viewSivPlay.setOnClickListener(null);
    viewSivPlay = null;
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
    viewTvNext.setOnClickListener(null);
    viewTvNext = null;
  }
}
