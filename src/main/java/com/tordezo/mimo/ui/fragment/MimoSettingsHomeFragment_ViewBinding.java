/*
 * Connects the home settings fragment to its layout. For each of six ids it looks up the required
 * view, casts it to CameraSettingItem, stores it in the fragment's field, and installs a
 * debouncing click listener that forwards to onViewClick. It keeps its own reference to each view
 * so that unbind can detach the listeners later. unbind may run only once: it clears the
 * fragment's fields and the listeners, and a second call throws.
 */
package com.tordezo.mimo.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.CameraSettingItem;
import com.tordezo.mimo.R;

public class MimoSettingsHomeFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which also makes it the guard against a second unbind.
   */
  private MimoSettingsHomeFragment target;

  /**
   * Held only so unbind can remove the click listener; the fragment's fields are cleared
   * separately.
   */
  private View filterView;
  private View gridView;
  private View speedView;
  private View sdView;
  private View adjustView;
  private View versionView;

  public MimoSettingsHomeFragment_ViewBinding(final MimoSettingsHomeFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error.
    View filterView = Utils.findRequiredView(source, R.id.csi_mimo_filter, "field 'mCsiMimoFilter' and method 'onViewClick'");
    target.mCsiMimoFilter = Utils.castView(filterView, R.id.csi_mimo_filter, "field 'mCsiMimoFilter'", CameraSettingItem.class);
    this.filterView = filterView;
    // DebouncingOnClickListener drops clicks that arrive too soon after one it has just handled,
    // so a double tap posts only one page change.
    filterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six listeners call the same method, which picks the page from v's id.
        target.onViewClick(v);
      }
    });
    View gridView = Utils.findRequiredView(source, R.id.csi_mimo_grid, "field 'mCsiMimoGrid' and method 'onViewClick'");
    target.mCsiMimoGrid = Utils.castView(gridView, R.id.csi_mimo_grid, "field 'mCsiMimoGrid'", CameraSettingItem.class);
    this.gridView = gridView;
    gridView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    View speedView = Utils.findRequiredView(source, R.id.csi_rocker_speed, "field 'mCsiRockerSpeed' and method 'onViewClick'");
    target.mCsiRockerSpeed = Utils.castView(speedView, R.id.csi_rocker_speed, "field 'mCsiRockerSpeed'", CameraSettingItem.class);
    this.speedView = speedView;
    speedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    View sdView = Utils.findRequiredView(source, R.id.csi_rocker_sd, "field 'mCsiRockerSd' and method 'onViewClick'");
    target.mCsiRockerSd = Utils.castView(sdView, R.id.csi_rocker_sd, "field 'mCsiRockerSd'", CameraSettingItem.class);
    this.sdView = sdView;
    sdView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    View adjustView = Utils.findRequiredView(source, R.id.csi_rocker_adjust, "field 'mCsiRockerAdjust' and method 'onViewClick'");
    target.mCsiRockerAdjust = Utils.castView(adjustView, R.id.csi_rocker_adjust, "field 'mCsiRockerAdjust'", CameraSettingItem.class);
    this.adjustView = adjustView;
    adjustView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    View versionView = Utils.findRequiredView(source, R.id.csi_rocker_version, "field 'mCsiRockerVersion' and method 'onViewClick'");
    target.mCsiRockerVersion = Utils.castView(versionView, R.id.csi_rocker_version, "field 'mCsiRockerVersion'", CameraSettingItem.class);
    this.versionView = versionView;
    versionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MimoSettingsHomeFragment target = this.target;
    // A second unbind fails loudly instead of touching views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCsiMimoFilter = null;
    target.mCsiMimoGrid = null;
    target.mCsiRockerSpeed = null;
    target.mCsiRockerSd = null;
    target.mCsiRockerAdjust = null;
    target.mCsiRockerVersion = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so the views
    // no longer keep it reachable.
    filterView.setOnClickListener(null);
    filterView = null;
    gridView.setOnClickListener(null);
    gridView = null;
    speedView.setOnClickListener(null);
    speedView = null;
    sdView.setOnClickListener(null);
    sdView = null;
    adjustView.setOnClickListener(null);
    adjustView = null;
    versionView.setOnClickListener(null);
    versionView = null;
  }
}
