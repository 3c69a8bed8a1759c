/*
 * Connects an AircraftSettingsDialog to its inflated layout. The constructor looks up the title
 * text, the back icon and the exit icon in the source view. It stores the first two on the dialog
 * and routes clicks on both icons to the dialog's onViewClick. unbind reverses all of this and may
 * run only once per binding.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.idol2.R;

public class AircraftSettingsDialog_ViewBinding implements Unbinder {
  private AircraftSettingsDialog target;

  /**
   * Held only so unbind can detach the exit listener; the exit icon is never stored on the dialog
   * itself.
   */
  private View sivExitView;

  private View sivBackView;

  public AircraftSettingsDialog_ViewBinding(AircraftSettingsDialog target, View source) {
    this.target = target;

    View view;
    target.mTvSettingsTitle = Utils.findRequiredViewAsType(source, R.id.tv_settings_title, "field 'mTvSettingsTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.siv_back, "field 'mSivBack' and method 'onViewClick'");
    target.mSivBack = Utils.castView(view, R.id.siv_back, "field 'mSivBack'", StateImageView.class);
    sivBackView = view;
    // The debounced listener lets quick repeated taps reach onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    sivExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AircraftSettingsDialog target = this.target;
    // A second unbind fails here instead of dereferencing views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSettingsTitle = null;
    target.mSivBack = null;

    sivBackView.setOnClickListener(null);
    sivBackView = null;
    sivExitView.setOnClickListener(null);
    sivExitView = null;
  }
}
