/*
 * Binds the player, time label, thumbnail, play icon and buffering bar on top of the base
 * bindings, and sends clicks on the player view to onViewClick. unbind clears the subclass fields
 * and that click listener, then delegates to the base unbind.
 */
package com.tordezo.idol.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.idol.R;

public class PostVideoHolder_ViewBinding extends PostBaseHolder_ViewBinding {
  private PostVideoHolder target;

  /**
   * Kept so unbind can detach the click listener, which reaches the holder through target.
   */
  private View playerClickView;

  public PostVideoHolder_ViewBinding(final PostVideoHolder target, View source) {
    super(target, source);
    this.target = target;

    View view;
    // One view serves as both the ijkVideoView field and the click source, so it is looked up once
    // and cast separately.
    view = Utils.findRequiredView(source, R.id.ijk_player, "field 'ijkVideoView' and method 'onViewClick'");
    target.ijkVideoView = Utils.castView(view, R.id.ijk_player, "field 'ijkVideoView'", VideoView.class);
    playerClickView = view;
    // Clicks go through ButterKnife's debouncing listener before onViewClick receives the clicked
    // view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mIvThum = Utils.findRequiredViewAsType(source, R.id.iv_thum, "field 'mIvThum'", ImageView.class);
    target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    target.bufferingBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'bufferingBar'");
  }

  @Override
  public void unbind() {
    PostVideoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ijkVideoView = null;
    target.mTvTime = null;
    target.mIvThum = null;
    target.mIvPlay = null;
    target.bufferingBar = null;

    // Removing the listener drops its hold on the holder before the view reference itself is
    // cleared.
    playerClickView.setOnClickListener(null);
    playerClickView = null;

    super.unbind();
  }
}
