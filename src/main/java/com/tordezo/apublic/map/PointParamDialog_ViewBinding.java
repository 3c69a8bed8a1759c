/*
 * Butter Knife binding for PointParamDialog. The constructor looks up the dialog's views in
 * source, assigns them to its fields and wires the exit button to onViewClick; unbind clears all
 * of it.
 */
package com.tordezo.apublic.map;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.R;

public class PointParamDialog_ViewBinding implements Unbinder {
  private PointParamDialog target;

  private View viewSivExit;

  public PointParamDialog_ViewBinding(final PointParamDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so the
    // layout must provide all five views.
    target.mTvNodeNum = Utils.findRequiredViewAsType(source, R.id.tv_node_num, "field 'mTvNodeNum'", TextView.class);
    target.mTvNodeHeight = Utils.findRequiredViewAsType(source, R.id.tv_node_height, "field 'mTvNodeHeight'", TextView.class);
    target.mSbNodeHeight = Utils.findRequiredViewAsType(source, R.id.sb_node_height, "field 'mSbNodeHeight'", SeekBar.class);
    target.mTvNodeDegrees = Utils.findRequiredViewAsType(source, R.id.tv_node_degrees, "field 'mTvNodeDegrees'", TextView.class);
    target.mSbNodeDegrees = Utils.findRequiredViewAsType(source, R.id.sb_node_degrees, "field 'mSbNodeDegrees'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    // The debouncing listener ignores a click that comes too soon after one already handled, so a
    // double tap dismisses only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PointParamDialog target = this.target;
    // Unbinding twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvNodeNum = null;
    target.mTvNodeHeight = null;
    target.mSbNodeHeight = null;
    target.mTvNodeDegrees = null;
    target.mSbNodeDegrees = null;

    // Clearing the listener drops the click handler's hold on the dialog.
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
  }
}
