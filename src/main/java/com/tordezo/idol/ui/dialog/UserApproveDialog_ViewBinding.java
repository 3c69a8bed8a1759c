/*
 * Fills the approval dialog's checkbox and button fields from the given root view and routes
 * button clicks to onViewClick through a debouncing listener that ignores rapid repeat taps.
 * unbind clears both fields and removes the listener, and calling it twice throws.
 */
package com.tordezo.idol.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class UserApproveDialog_ViewBinding implements Unbinder {
  private UserApproveDialog target;

  private View viewApprove;

  public UserApproveDialog_ViewBinding(final UserApproveDialog target, View source) {
    this.target = target;

    View view;
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_approve, "field 'mCheckBox'", CheckBox.class);
    // The button is both a field and a click target, so it is looked up once, then cast to Button
    // for the field and kept as a plain view for unbind.
    view = Utils.findRequiredView(source, R.id.btn_approve, "field 'mButton' and method 'onViewClick'");
    target.mButton = Utils.castView(view, R.id.btn_approve, "field 'mButton'", Button.class);
    viewApprove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UserApproveDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
    target.mButton = null;

    viewApprove.setOnClickListener(null);
    viewApprove = null;
  }
}
