/*
 * Connects a ProfileDetailActivity to its layout. The constructor stores four required views in
 * the activity's fields and sends clicks on the exit view, through a DebouncingOnClickListener, to
 * onViewClick. unbind clears those fields and the listener and can run once; a second call throws
 * because target is already null.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.observablescrollview.ObservableRecyclerView;
import com.tordezo.apublic.ui.view.PtrClassicRefreshLayout;
import com.tordezo.idol.R;

public class ProfileDetailActivity_ViewBinding implements Unbinder {
  private ProfileDetailActivity target;

  /**
   * Kept here because the activity has no field for the exit view, yet unbind still needs it to
   * remove the listener.
   */
  private View viewSivExit;

  public ProfileDetailActivity_ViewBinding(final ProfileDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not of the named type, and
    // the message names the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ObservableRecyclerView.class);
    target.mRotateHeaderListViewFrame = Utils.findRequiredViewAsType(source, R.id.rotate_header_list_view_frame, "field 'mRotateHeaderListViewFrame'", PtrClassicRefreshLayout.class);
    // Bound as a plain View with no type check.
    target.mTopView = Utils.findRequiredView(source, R.id.top_view, "field 'mTopView'");
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeat unbind throw instead of running twice.
    this.target = null;

    target.mRecyclerView = null;
    target.mRotateHeaderListViewFrame = null;
    target.mTopView = null;
    target.mTvName = null;

    // Detaching the listener drops the anonymous listener's hold on the activity.
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
  }
}
