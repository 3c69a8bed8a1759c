/*
 * Binds a DeviceFragment to its inflated layout. The constructor finds the pager, the page
 * indicator and two image views, stores them in the fragment's fields, and sends clicks on the
 * connect view to onViewClick. unbind undoes all of this and may be called only once.
 */
package com.tordezo.idol.ui.fragment.home;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  /**
   * Held so unbind can detach the click listener, because the connect view has no matching field
   * in the fragment.
   */
  private View viewConnect;

  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout mismatch fails here at bind time.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.flexibleIndicator, "field 'mPageIndicator'", ExtensiblePageIndicator.class);
    target.mIvDIVA = Utils.findRequiredViewAsType(source, R.id.iv_diva, "field 'mIvDIVA'", ImageView.class);
    target.mIvPocket = Utils.findRequiredViewAsType(source, R.id.iv_pocket, "field 'mIvPocket'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_connect, "method 'onViewClick'");
    viewConnect = view;
    // The debouncing listener ignores a click that arrives while an earlier click is still
    // pending, so fast repeated taps on connect reach onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    // A second unbind fails loudly here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mIvDIVA = null;
    target.mIvPocket = null;

    viewConnect.setOnClickListener(null);
    viewConnect = null;
  }
}
