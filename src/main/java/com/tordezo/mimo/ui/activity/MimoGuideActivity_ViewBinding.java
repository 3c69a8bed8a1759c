/*
 * Hooks the exit, tip and connect views to onViewClick through debounced listeners, keeping each
 * view so unbind can detach its listener. unbind throws on a second call because target is already
 * null.
 */
package com.tordezo.mimo.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.mimo.R;

public class MimoGuideActivity_ViewBinding implements Unbinder {
  private MimoGuideActivity target;

  private View exitView;

  private View guideView;

  private View enterDevicesView;

  public MimoGuideActivity_ViewBinding(final MimoGuideActivity target, View source) {
    this.target = target;

    // One local is reused for each lookup; the field assignment keeps each view after the local is
    // overwritten.
    View view;
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    exitView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching the listeners drops the activity reference each anonymous listener captured.
    exitView.setOnClickListener(null);
    exitView = null;
    guideView.setOnClickListener(null);
    guideView = null;
    enterDevicesView.setOnClickListener(null);
    enterDevicesView = null;
  }
}
