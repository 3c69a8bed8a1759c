/*
 * Binds CameraVideoSettingsFragmentLeve1 to its layout. The constructor finds each of the five
 * setting items once and casts it into the matching fragment field. It then sends that item's
 * clicks through a debouncing listener to onViewClick. Each view is also kept in its own field so
 * that unbind can detach its listener. unbind clears the fragment's fields, then the listeners,
 * and throws if the bindings were already cleared.
 */
package com.tordezo.idol2.ui.fragment.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.CameraSettingItem;
import com.tordezo.idol2.R;

public class CameraVideoSettingsFragmentLeve1_ViewBinding implements Unbinder {
  private CameraVideoSettingsFragmentLeve1 target;

  /**
   * These five views are held only so that unbind can remove their click listeners.
   */
  private View recordModeView;

  private View styleView;

  private View videoSizeView;

  private View gridView;

  private View whiteBalanceView;

  public CameraVideoSettingsFragmentLeve1_ViewBinding(
      final CameraVideoSettingsFragmentLeve1 target, View source) {
    this.target = target;

    View view;
    // Each item serves as both a bound field and a click source, so its description names both.
    view = Utils.findRequiredView(source, R.id.csi_record_mode, "field 'mCsiRecordMode' and method 'onViewClick'");
    // The view is cast to CameraSettingItem. A view of another type makes castView fail instead of
    // storing the wrong type.
    target.mCsiRecordMode = Utils.castView(view, R.id.csi_record_mode, "field 'mCsiRecordMode'", CameraSettingItem.class);
    recordModeView = view;
    // The same handler is attached to all five items, and onViewClick records the id of the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.csi_video_size, "field 'mCsiVideoSize' and method 'onViewClick'");
    target.mCsiVideoSize = Utils.castView(view, R.id.csi_video_size, "field 'mCsiVideoSize'", CameraSettingItem.class);
    videoSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.csi_white_balance, "field 'mCsiWhiteBalance' and method 'onViewClick'");
    target.mCsiWhiteBalance = Utils.castView(view, R.id.csi_white_balance, "field 'mCsiWhiteBalance'", CameraSettingItem.class);
    whiteBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.csi_style, "field 'mCsiStyle' and method 'onViewClick'");
    target.mCsiStyle = Utils.castView(view, R.id.csi_style, "field 'mCsiStyle'", CameraSettingItem.class);
    styleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.csi_grid, "field 'mCsiGrid' and method 'onViewClick'");
    target.mCsiGrid = Utils.castView(view, R.id.csi_grid, "field 'mCsiGrid'", CameraSettingItem.class);
    gridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CameraVideoSettingsFragmentLeve1 target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCsiRecordMode = null;
    target.mCsiVideoSize = null;
    target.mCsiWhiteBalance = null;
    target.mCsiStyle = null;
    target.mCsiGrid = null;

    // Removing each listener breaks the link from the views back to the fragment.
    recordModeView.setOnClickListener(null);
    recordModeView = null;
    videoSizeView.setOnClickListener(null);
    videoSizeView = null;
    whiteBalanceView.setOnClickListener(null);
    whiteBalanceView = null;
    styleView.setOnClickListener(null);
    styleView = null;
    gridView.setOnClickListener(null);
    gridView = null;
  }
}
