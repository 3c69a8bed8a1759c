/*
 * Sends debounced clicks on the exit view to onViewClick and keeps that view so unbind can remove
 * the listener. unbind throws if the bindings are already cleared.
 */
package com.tordezo.mimo.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.mimo.R;

public class MimoGuideTipActivity_ViewBinding implements Unbinder {
  private MimoGuideTipActivity target;

  private View exitView;

  public MimoGuideTipActivity_ViewBinding(final MimoGuideTipActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    exitView = view;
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

    // Clearing the listener drops the activity reference captured by the anonymous listener.
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
