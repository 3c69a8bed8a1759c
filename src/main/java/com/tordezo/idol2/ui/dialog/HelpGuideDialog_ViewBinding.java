/*
 * Binds a HelpGuideDialog to its layout. The root view is stored as the dialog's mRootView and
 * also gets a debounced click listener that calls onViewClick, so the whole screen acts as the
 * next-page control. unbind clears the field and the listener and refuses to run twice.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class HelpGuideDialog_ViewBinding implements Unbinder {
  private HelpGuideDialog target;

  private View rootViewClickView;

  public HelpGuideDialog_ViewBinding(HelpGuideDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView' and method 'onViewClick'");
    target.mRootView = Utils.castView(view, R.id.root_view, "field 'mRootView'", ViewGroup.class);
    rootViewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HelpGuideDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;

    rootViewClickView.setOnClickListener(null);
    rootViewClickView = null;
  }
}
