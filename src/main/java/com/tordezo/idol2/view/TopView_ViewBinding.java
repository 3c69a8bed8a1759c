/*
 * Binds TopView's annotated fields to views found in its inflated layout and routes the status,
 * home and settings clicks to onViewClick. The constructor does all lookups, and unbind reverses
 * them. It keeps its own references to the three clickable views so that unbind can detach their
 * listeners.
 */
package com.tordezo.idol2.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class TopView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private TopView target;

  /**
   * Held only so that unbind can remove this view's click listener.
   */
  private View statusView;

  private View homeView;

  private View settingsView;

  /**
   * Each required lookup fails if the id is missing from the layout or has a different type, so
   * the layout and the field types must stay in step.
   */
  public TopView_ViewBinding(final TopView target, View view) {
    this.target = target;
    target.mTvSpeed = Utils.findRequiredViewAsType(view, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    target.mTvDistance = Utils.findRequiredViewAsType(view, R.id.tv_distance, "field 'mTvDistance'", TextView.class);
    target.mTvHeight = Utils.findRequiredViewAsType(view, R.id.tv_height, "field 'mTvHeight'", TextView.class);
    target.mTvMoon = Utils.findRequiredViewAsType(view, R.id.tv_moon, "field 'mTvMoon'", TextView.class);
    target.mTvBattery = Utils.findRequiredViewAsType(view, R.id.tv_battery, "field 'mTvBattery'", TextView.class);
    // tv_status is both a bound field and a click target, so it is found once, then cast.
    View view1 = Utils.findRequiredView(view, R.id.tv_status, "field 'mTvStatus' and method 'onViewClick'");
    target.mTvStatus = Utils.castView(view1, R.id.tv_status, "field 'mTvStatus'", TextView.class);

    this.statusView = view1;
    // DebouncingOnClickListener drops rapid repeat clicks before delegating to onViewClick.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });

    target.mTvMemory = Utils.findRequiredViewAsType(view, R.id.tv_memory, "field 'mTvMemory'", TextView.class);
    target.mIvWifi = Utils.findRequiredViewAsType(view, R.id.iv_wifi, "field 'mIvWifi'", ImageView.class);
    target.mLlTip = Utils.findRequiredViewAsType(view, R.id.ll_tip, "field 'mLlTip'", LinearLayout.class);
    target.mTvUnit1 = Utils.findRequiredViewAsType(view, R.id.tv_unit_1, "field 'mTvUnit1'", TextView.class);
    target.mTvUnit2 = Utils.findRequiredViewAsType(view, R.id.tv_unit_2, "field 'mTvUnit2'", TextView.class);
    target.mTvUnit3 = Utils.findRequiredViewAsType(view, R.id.tv_unit_3, "field 'mTvUnit3'", TextView.class);
    target.mTvWifi = Utils.findRequiredViewAsType(view, R.id.tv_wifi, "field 'mTvWifi'", TextView.class);

    View view2 = Utils.findRequiredView(view, R.id.siv_home, "method 'onViewClick'");
    this.homeView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });

    View view3 = Utils.findRequiredView(view, R.id.siv_settings, "method 'onViewClick'");
    this.settingsView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
  }

  /**
   * Nulls every bound field and detaches the three listeners so the views no longer call back into
   * the target.
   */
  @Override
  public void unbind() {
    TopView target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSpeed = null;
    target.mTvDistance = null;
    target.mTvHeight = null;
    target.mTvMoon = null;
    target.mTvBattery = null;
    target.mTvStatus = null;
    target.mTvMemory = null;
    target.mIvWifi = null;
    target.mLlTip = null;
    target.mTvUnit1 = null;
    target.mTvUnit2 = null;
    target.mTvUnit3 = null;
    target.mTvWifi = null;

    this.statusView.setOnClickListener(null);
    this.statusView = null;
    
    this.homeView.setOnClickListener(null);
    this.homeView = null;
    
    this.settingsView.setOnClickListener(null);
    this.settingsView = null;
  }
}
