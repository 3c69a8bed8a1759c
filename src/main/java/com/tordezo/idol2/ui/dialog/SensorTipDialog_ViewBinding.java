/*
 * Looks up the seven sensor TextViews in the source view by ID and assigns each one to the
 * matching SensorTipDialog field. A lookup fails with the quoted field name if a view is missing
 * or has the wrong type. No listeners are attached, so unbind only nulls the fields, and a second
 * unbind throws.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class SensorTipDialog_ViewBinding implements Unbinder {
  private SensorTipDialog target;

  public SensorTipDialog_ViewBinding(SensorTipDialog target, View source) {
    this.target = target;

    target.mTvGyc = Utils.findRequiredViewAsType(source, R.id.tv_sensor_gyc, "field 'mTvGyc'", TextView.class);
    target.mTvBar = Utils.findRequiredViewAsType(source, R.id.tv_sensor_bar, "field 'mTvBar'", TextView.class);
    target.mTvMag = Utils.findRequiredViewAsType(source, R.id.tv_sensor_mag, "field 'mTvMag'", TextView.class);
    target.mTvGps = Utils.findRequiredViewAsType(source, R.id.tv_sensor_gps, "field 'mTvGps'", TextView.class);
    target.mTvStream = Utils.findRequiredViewAsType(source, R.id.tv_sensor_stream, "field 'mTvStream'", TextView.class);
    target.mTvSup = Utils.findRequiredViewAsType(source, R.id.tv_sensor_sup, "field 'mTvSup'", TextView.class);
    target.mTvBattery = Utils.findRequiredViewAsType(source, R.id.tv_sensor_battery, "field 'mTvBattery'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying target into a local first lets the fields be cleared after the binding has already
    // marked itself unbound.
    SensorTipDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvGyc = null;
    target.mTvBar = null;
    target.mTvMag = null;
    target.mTvGps = null;
    target.mTvStream = null;
    target.mTvSup = null;
    target.mTvBattery = null;
  }
}
