package com.tordezo.idol.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.idol.R;

public class PostVideoHolder_ViewBinding extends PostBaseHolder_ViewBinding {
  private PostVideoHolder target3;

  private View playerClickView;

  public PostVideoHolder_ViewBinding(final PostVideoHolder target3, View source) {
    super(target3, source);
    this.target3 = target3;

    View view;
    // One lookup serves both the field and the click handler. The view is kept so unbind can
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.ijk_player, "field 'ijkVideoView' and method 'onViewClick'");
    target3.ijkVideoView = Utils.castView(view, R.id.ijk_player, "field 'ijkVideoView'", VideoView.class);
    playerClickView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before reaching onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.onViewClick(p0);
      }
    });
    target3.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target3.mIvThum = Utils.findRequiredViewAsType(source, R.id.iv_thum, "field 'mIvThum'", ImageView.class);
    target3.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    target3.bufferingBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'bufferingBar'");
  }

  @Override
  public void unbind() {
    PostVideoHolder target3 = this.target3;
    if (target3 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target3.ijkVideoView = null;
    target3.mTvTime = null;
    target3.mIvThum = null;
    target3.mIvPlay = null;
    target3.bufferingBar = null;

    // Removing the listener drops the view's reference to the holder.
    playerClickView.setOnClickListener(null);
    playerClickView = null;

    super.unbind();
  }
}
