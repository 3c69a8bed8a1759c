/*
 * ButterKnife binding for CommunityFragment. It binds the tab indicator and the ViewPager into the
 * fragment's fields. It also routes clicks on both siv_launch and siv_search to onViewClick
 * through DebouncingOnClickListener, which ignores a click that follows another too quickly. The
 * clicked views are kept in fields so unbind can remove their listeners as well as clear the
 * fragment fields.
 */
package com.tordezo.idol.ui.fragment.home;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;
import com.shizhefei.view.indicator.FixedIndicatorView;

public class CommunityFragment_ViewBinding implements Unbinder {
  private CommunityFragment target;

  private View launchView;

  private View searchView;

  public CommunityFragment_ViewBinding(final CommunityFragment target, View source) {
    this.target = target;

    View view;
    target.mFixedIndicator = Utils.findRequiredViewAsType(source, R.id.fixed_indicator, "field 'mFixedIndicator'", FixedIndicatorView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // The string names the method for the error that is thrown if siv_launch is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.siv_launch, "method 'onViewClick'");
    launchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_search, "method 'onViewClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CommunityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFixedIndicator = null;
    target.mViewPager = null;

    // Listeners are cleared before the references are dropped, so clicks after unbind cannot reach
    // a fragment whose fields are null.
    launchView.setOnClickListener(null);
    launchView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
