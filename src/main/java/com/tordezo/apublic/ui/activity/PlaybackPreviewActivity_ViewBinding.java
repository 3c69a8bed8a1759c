/*
 * Finds each view in the preview screen's layout, stores it in the matching field of the target
 * activity, and wires the four buttons so each tap ends in target.onViewClick with the tapped
 * view. The constructor does all of this at once; unbind later clears the same fields and
 * listeners. The four view fields exist only so that unbind can take the listeners off again after
 * the target fields are cleared.
 */
package com.tordezo.apublic.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.view.HackyViewPager;

/**
 * Binds the preview activity's views. iv_back, iv_play, iv_delete and iv_share_download route
 * clicks through debounced listeners to onViewClick.
 */
public class PlaybackPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; a null value marks bindings that are
   * already cleared.
   */
  private PlaybackPreviewActivity target;

  private View viewIvBack;

  private View viewIvPlay;

  private View viewIvDelete;

  private View viewIvShareDownload;

  /**
   * findRequiredView and findRequiredViewAsType throw when an id is missing from source or the
   * view has another type; the quoted text only names the field or method in that error.
   */
  public PlaybackPreviewActivity_ViewBinding(final PlaybackPreviewActivity target, View source) {
    this.target = target;

    View view;
    // iv_play is both stored as mIvStartStop and given a click handler, so the same View ends up
    // in the field and in viewIvPlay.
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvStartStop' and method 'onViewClick'");
    target.mIvStartStop = Utils.castView(view, R.id.iv_play, "field 'mIvStartStop'", ImageView.class);
    viewIvPlay = view;
    // ButterKnife's debouncing listener drops a second tap, on this or any other debounced view,
    // that arrives before the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", HackyViewPager.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
    target.mCurrTime = Utils.findRequiredViewAsType(source, R.id.curr_time, "field 'mCurrTime'", TextView.class);
    target.mVideoProgress = Utils.findRequiredViewAsType(source, R.id.video_progress, "field 'mVideoProgress'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_share_download, "field 'mIvShareDownload' and method 'onViewClick'");
    target.mIvShareDownload = Utils.castView(view, R.id.iv_share_download, "field 'mIvShareDownload'", ImageView.class);
    viewIvShareDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mTopView = Utils.findRequiredView(source, R.id.top_view, "field 'mTopView'");
    target.mBottomView = Utils.findRequiredView(source, R.id.bottom_view, "field 'mBottomView'");
    // iv_back and iv_delete only get click handlers, with no target field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onViewClick'");
    viewIvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local and nulled before the work, so a second call finds null and
    // throws instead of clearing twice.
    PlaybackPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvStartStop = null;
    target.mViewPager = null;
    target.mTvTime = null;
    target.mTotalTime = null;
    target.mCurrTime = null;
    target.mVideoProgress = null;
    target.mIvShareDownload = null;
    target.mTopView = null;
    target.mBottomView = null;

    // Taking the listeners off stops the views from keeping a reference to the activity through
    // the anonymous click handlers.
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvShareDownload.setOnClickListener(null);
    viewIvShareDownload = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvDelete.setOnClickListener(null);
    viewIvDelete = null;
  }
}
