/*
 * Puts a debouncing click listener on the SD page's back button that forwards to onViewClick. The
 * view is kept only so unbind can detach the listener, and no fragment fields are filled.
 */
package com.tordezo.mimo.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.mimo.R;

public class MimoSettingsSDFragment_ViewBinding implements Unbinder {
  private MimoSettingsSDFragment target;

  private View sdBackView;

  public MimoSettingsSDFragment_ViewBinding(final MimoSettingsSDFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.siv_back, "method 'onViewClick'");
    sdBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the already-unbound flag, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    sdBackView.setOnClickListener(null);
    sdBackView = null;
  }
}
