/*
 * Binds MeFragment's recycler view, refresh frame, settings icon and top view into its fields, and
 * sends clicks on both the settings and the message icons to the same onViewClick. unbind nulls
 * the fields, detaches both listeners and throws if it is called a second time.
 */
package com.tordezo.idol.ui.fragment.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.observablescrollview.ObservableRecyclerView;
import com.tordezo.apublic.ui.view.PtrClassicRefreshLayout;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.idol.R;

public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  private View viewSet;

  /**
   * The message icon has no field in the fragment, so this reference is the only way unbind can
   * reach it to detach its listener.
   */
  private View viewMessage;

  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ObservableRecyclerView.class);
    target.mRotateHeaderListViewFrame = Utils.findRequiredViewAsType(source, R.id.rotate_header_list_view_frame, "field 'mRotateHeaderListViewFrame'", PtrClassicRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.siv_set, "field 'mSivSet' and method 'onViewClick'");
    // castView checks the type of the view that was already found, because the settings icon is
    // both a field and a click target.
    target.mSivSet = Utils.castView(view, R.id.siv_set, "field 'mSivSet'", StateImageView.class);
    viewSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.mTopView = Utils.findRequiredView(source, R.id.top_view, "field 'mTopView'");
    view = Utils.findRequiredView(source, R.id.siv_message, "method 'onViewClick'");
    viewMessage = view;
    // Both icons share one handler, which tells them apart by view id. The debouncing listener
    // drops a repeat click while one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // Calling unbind twice fails here instead of touching listeners that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRotateHeaderListViewFrame = null;
    target.mSivSet = null;
    target.mTopView = null;

    // Listeners are removed from the views themselves, since nulling the fields alone would leave
    // the views holding callbacks that reference the fragment.
    viewSet.setOnClickListener(null);
    viewSet = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
  }
}
