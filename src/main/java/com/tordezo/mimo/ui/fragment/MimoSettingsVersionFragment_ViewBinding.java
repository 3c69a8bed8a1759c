/*
 * Attaches a debouncing listener to the version page's back button that calls onViewClick. No
 * fragment fields are bound, so the view is held only for unbind.
 */
package com.tordezo.mimo.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.mimo.R;

public class MimoSettingsVersionFragment_ViewBinding implements Unbinder {
  private MimoSettingsVersionFragment target;

  private View versionBackView;

  public MimoSettingsVersionFragment_ViewBinding(final MimoSettingsVersionFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.siv_back, "method 'onViewClick'");
    versionBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching the listener removes its reference to the fragment; unbind throws if target was
    // already cleared.
    versionBackView.setOnClickListener(null);
    versionBackView = null;
  }
}
