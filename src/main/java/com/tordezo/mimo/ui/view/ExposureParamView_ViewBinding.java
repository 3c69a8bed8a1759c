/*
 * Connects an ExposureParamView to its layout. The constructor finds each view by id in the
 * source, casts it to the field's type and stores it, and routes clicks on the minus and plus
 * buttons to onViewClick. unbind reverses this by clearing the fields and the two click listeners,
 * and it may be called only once.
 */
package com.tordezo.mimo.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.spinnerwheel.WheelHorizontalView;
import com.tordezo.apublic.ui.view.RulerView;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.mimo.R;

public class ExposureParamView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private ExposureParamView target;

  /**
   * Kept so unbind can remove the click listeners from the same views.
   */
  private View sivSubView;
  private View sivAddView;

  public ExposureParamView_ViewBinding(ExposureParamView target, View source) {
    this.target = target;

    // Each lookup throws, with a message naming the field, if the id is absent or the view has
    // another type, so a layout mismatch surfaces at bind time.
    target.mRbAuto = Utils.findRequiredViewAsType(source, R.id.rb_auto, "field 'mRbAuto'", RadioButton.class);
    target.mRbManual = Utils.findRequiredViewAsType(source, R.id.rb_manual, "field 'mRbManual'", RadioButton.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_picture_mode, "field 'mRadioGroup'", RadioGroup.class);
    target.mWheelShutter = Utils.findRequiredViewAsType(source, R.id.wheel_shutter, "field 'mWheelShutter'", WheelHorizontalView.class);
    target.mTvValueShutter = Utils.findRequiredViewAsType(source, R.id.tv_value_shutter, "field 'mTvValueShutter'", TextView.class);
    target.mWheelIso = Utils.findRequiredViewAsType(source, R.id.wheel_iso, "field 'mWheelIso'", WheelHorizontalView.class);
    target.mTvValueIso = Utils.findRequiredViewAsType(source, R.id.tv_value_iso, "field 'mTvValueIso'", TextView.class);
    target.mRulerView = Utils.findRequiredViewAsType(source, R.id.ruler_view, "field 'mRulerView'", RulerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.siv_sub, "field 'mSivSub' and method 'onViewClick'");
    target.mSivSub = Utils.castView(view, R.id.siv_sub, "field 'mSivSub'", StateImageView.class);
    sivSubView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click's re-enable has
    // run on the main thread, so rapid taps can collapse into one step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_add, "field 'mSivAdd' and method 'onViewClick'");
    target.mSivAdd = Utils.castView(view, R.id.siv_add, "field 'mSivAdd'", StateImageView.class);
    sivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mTvValueEv = Utils.findRequiredViewAsType(source, R.id.tv_value_ev, "field 'mTvValueEv'", TextView.class);
    target.mFrameLayoutEV = Utils.findRequiredViewAsType(source, R.id.fl_ev, "field 'mFrameLayoutEV'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ExposureParamView target = this.target;
    // Clearing target first makes any later call fail here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRbAuto = null;
    target.mRbManual = null;
    target.mRadioGroup = null;
    target.mWheelShutter = null;
    target.mTvValueShutter = null;
    target.mWheelIso = null;
    target.mTvValueIso = null;
    target.mRulerView = null;
    target.mSivSub = null;
    target.mSivAdd = null;
    target.mTvValueEv = null;
    target.mFrameLayoutEV = null;

    sivSubView.setOnClickListener(null);
    sivSubView = null;
    sivAddView.setOnClickListener(null);
    sivAddView = null;
  }
}
