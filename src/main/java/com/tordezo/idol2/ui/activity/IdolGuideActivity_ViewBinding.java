/*
 * The constructor looks up each of the four views in source, keeps it in a field and gives it a
 * listener that forwards the clicked view to target.onViewClick, so the activity tells the buttons
 * apart by id. The fields are kept only so unbind can remove the listeners, and unbind may run
 * once.
 */
package com.tordezo.idol2.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

/**
 * Binds the exit button and the three guide entries to onViewClick. No fields are injected into
 * the activity.
 */
public class IdolGuideActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and its null value is how a second unbind is detected.
   */
  private IdolGuideActivity target;

  private View exitView;

  private View guideView;

  private View guideRockerView;

  private View enterDevicesView;

  public IdolGuideActivity_ViewBinding(final IdolGuideActivity target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the exception findRequiredView throws when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    exitView = view;
    // DebouncingOnClickListener drops repeated clicks in quick succession, so a double tap reaches
    // onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_guide, "method 'onViewClick'");
    guideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_guide_rocker, "method 'onViewClick'");
    guideRockerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_enter_devices, "method 'onViewClick'");
    enterDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their references to target, so the views no longer keep the
    // activity reachable.
    exitView.setOnClickListener(null);
    exitView = null;
    guideView.setOnClickListener(null);
    guideView = null;
    guideRockerView.setOnClickListener(null);
    guideRockerView = null;
    enterDevicesView.setOnClickListener(null);
    enterDevicesView = null;
  }
}
