/*
 * Binds an AircraftTakeOffDialog to its layout. The slide control goes into mSlideLockView, and
 * the cancel button gets a debounced listener that forwards to onViewClick. unbind nulls the
 * field, removes the listener and throws on any repeat call.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;
import com.tordezo.idol2.view.SlideLockView;

public class AircraftTakeOffDialog_ViewBinding implements Unbinder {
  private AircraftTakeOffDialog target;

  /**
   * Retained only so that unbind can clear the cancel button's listener.
   */
  private View cancelButtonView;

  public AircraftTakeOffDialog_ViewBinding(AircraftTakeOffDialog target, View source) {
    this.target = target;

    View view;
    target.mSlideLockView = Utils.findRequiredViewAsType(source, R.id.slide_view, "field 'mSlideLockView'", SlideLockView.class);
    view = Utils.findRequiredView(source, R.id.btn_dialog_cancel, "method 'onViewClick'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AircraftTakeOffDialog target = this.target;
    // Once target is null the binding is spent, so a repeat call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlideLockView = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
