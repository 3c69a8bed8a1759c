/*
 * Binds CameraPictureSettingsFragment to its layout: the constructor looks up each required view
 * by id, stores it in the fragment's field, and routes clicks on siv_sub and siv_add to
 * onViewClick. unbind reverses this by clearing the fragment's fields and both click listeners.
 */
package com.tordezo.idol2.ui.fragment.camera;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.spinnerwheel.WheelHorizontalView;
import com.tordezo.apublic.ui.view.RulerView;
import com.tordezo.idol2.R;

public class CameraPictureSettingsFragment_ViewBinding implements Unbinder {
  private CameraPictureSettingsFragment target;

  /**
   * subView and addView are kept only so that unbind can remove their click listeners.
   */
  private View subView;

  private View addView;

  public CameraPictureSettingsFragment_ViewBinding(final CameraPictureSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    target.mHorizontalViewISOAuto = Utils.findRequiredViewAsType(source, R.id.wheel_iso_auto, "field 'mHorizontalViewISOAuto'", WheelHorizontalView.class);
    target.mHorizontalViewISOManual = Utils.findRequiredViewAsType(source, R.id.wheel_iso_manual, "field 'mHorizontalViewISOManual'", WheelHorizontalView.class);
    target.mHorizontalViewShutter = Utils.findRequiredViewAsType(source, R.id.wheel_shutter, "field 'mHorizontalViewShutter'", WheelHorizontalView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_ev, "field 'mTextView'", TextView.class);
    target.mRulerView = Utils.findRequiredViewAsType(source, R.id.ruler_view, "field 'mRulerView'", RulerView.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_picture_mode, "field 'mRadioGroup'", RadioGroup.class);
    target.mLlShutter = Utils.findRequiredView(source, R.id.ll_shutter, "field 'mLlShutter'");
    target.mLlEV = Utils.findRequiredView(source, R.id.ll_ev, "field 'mLlEV'");
    target.mLlISOAuto = Utils.findRequiredView(source, R.id.ll_iso_auto, "field 'mLlISOAuto'");
    target.mLlISOManual = Utils.findRequiredView(source, R.id.ll_iso_manual, "field 'mLlISOManual'");
    // The description string names the member that needs this view. It is used if a required view
    // is missing.
    view = Utils.findRequiredView(source, R.id.siv_sub, "method 'onViewClick'");
    subView = view;
    // The debouncing listener passes the tapped view itself, so onViewClick can tell the two
    // buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_add, "method 'onViewClick'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CameraPictureSettingsFragment target = this.target;
    // Calling unbind a second time throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHorizontalViewISOAuto = null;
    target.mHorizontalViewISOManual = null;
    target.mHorizontalViewShutter = null;
    target.mTextView = null;
    target.mRulerView = null;
    target.mRadioGroup = null;
    target.mLlShutter = null;
    target.mLlEV = null;
    target.mLlISOAuto = null;
    target.mLlISOManual = null;

    // Clearing the listeners drops the anonymous classes that hold a reference to the fragment.
    subView.setOnClickListener(null);
    subView = null;
    addView.setOnClickListener(null);
    addView = null;
  }
}
