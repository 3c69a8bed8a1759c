/*
 * ButterKnife binding for RecentFragment. The constructor finds the list and the refresh frame in
 * the inflated view and stores them in the fragment's fields, throwing if either id is missing or
 * has the wrong type. unbind clears those fields.
 */
package com.tordezo.idol.ui.fragment.community;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.PtrClassicRefreshLayout;
import com.tordezo.idol.R;

public class RecentFragment_ViewBinding implements Unbinder {
  private RecentFragment target;

  public RecentFragment_ViewBinding(RecentFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRotateHeaderListViewFrame = Utils.findRequiredViewAsType(source, R.id.rotate_header_list_view_frame, "field 'mRotateHeaderListViewFrame'", PtrClassicRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RecentFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRotateHeaderListViewFrame = null;
  }
}
