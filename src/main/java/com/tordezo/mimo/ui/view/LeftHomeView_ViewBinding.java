/*
 * Wires LeftHomeView to its inflated views. The constructor looks up each required id in source,
 * casts it into the matching field of target, and installs a listener that calls back into target:
 * onViewChecked for the two checkboxes and onViewClick for the seven clickable items. Each
 * looked-up view is also kept in a private field of its own, so unbind can remove the listeners
 * after target's fields are cleared. unbind may run once; it nulls target first and throws on any
 * later call.
 */
package com.tordezo.mimo.ui.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.mimo.R;

public class LeftHomeView_ViewBinding implements Unbinder {
  /**
   * The bound view; it is null once unbind has run, which is how a repeated unbind is detected.
   */
  private LeftHomeView target;

  /**
   * References to the views that carry listeners, kept apart from target's fields so unbind can
   * still reach them.
   */
  private View cbSystemSettingsView;
  private View cbCameraSettingsView;
  private View sivTimeLapseView;
  private View tvFpsView;
  private View tvResolutionView;
  private View tvCountDownView;
  private View tvCameraPanoView;
  private View sivModeView;
  private View sivHomeView;

  public LeftHomeView_ViewBinding(LeftHomeView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method for that error; castView likewise fails when the view is not of the
    // expected type.
    view = Utils.findRequiredView(source, R.id.cb_system_settings, "field 'mCbSystemSettings' and method 'onViewChecked'");
    target.mCbSystemSettings = Utils.castView(view, R.id.cb_system_settings, "field 'mCbSystemSettings'", CheckBox.class);
    // The checkboxes get a plain checked-change listener, not a debounced one, so it fires for
    // changes made in code as well; LeftHomeView.onViewChecked filters those out by isPressed.
    cbSystemSettingsView = view;
      ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked) {
        target.onViewChecked(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_camera_settings, "field 'mCbCameraSettings' and method 'onViewChecked'");
    target.mCbCameraSettings = Utils.castView(view, R.id.cb_camera_settings, "field 'mCbCameraSettings'", CheckBox.class);
    cbCameraSettingsView = view;
      ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked) {
        target.onViewChecked(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_time_lapse, "field 'mSivTimeLapse' and method 'onViewClick'");
    target.mSivTimeLapse = Utils.castView(view, R.id.siv_time_lapse, "field 'mSivTimeLapse'", StateImageView.class);
    sivTimeLapseView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a double tap does not open a sub-panel or finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The remaining clickable items repeat the same find, cast, store and debounced-listener
    // steps, each routed to onViewClick.
    view = Utils.findRequiredView(source, R.id.tv_fps, "field 'mTvFps' and method 'onViewClick'");
    target.mTvFps = Utils.castView(view, R.id.tv_fps, "field 'mTvFps'", TextView.class);
    tvFpsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_resolution, "field 'mTvResolution' and method 'onViewClick'");
    target.mTvResolution = Utils.castView(view, R.id.tv_resolution, "field 'mTvResolution'", TextView.class);
    tvResolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_count_down, "field 'mTvCountDown' and method 'onViewClick'");
    target.mTvCountDown = Utils.castView(view, R.id.tv_count_down, "field 'mTvCountDown'", TextView.class);
    tvCountDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_camera_pano, "field 'mTvCameraPano' and method 'onViewClick'");
    target.mTvCameraPano = Utils.castView(view, R.id.tv_camera_pano, "field 'mTvCameraPano'", TextView.class);
    tvCameraPanoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_mode, "field 'mSivMode' and method 'onViewClick'");
    target.mSivMode = Utils.castView(view, R.id.siv_mode, "field 'mSivMode'", StateImageView.class);
    sivModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_home, "field 'mSivHome' and method 'onViewClick'");
    target.mSivHome = Utils.castView(view, R.id.siv_home, "field 'mSivHome'", StateImageView.class);
    sivHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LeftHomeView target = this.target;
    // Clearing target before anything else makes a second unbind throw here instead of reaching
    // the already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops LeftHomeView's references to the views; its methods that touch them
    // must not run afterwards.
    target.mCbSystemSettings = null;
    target.mCbCameraSettings = null;
    target.mSivTimeLapse = null;
    target.mTvFps = null;
    target.mTvResolution = null;
    target.mTvCountDown = null;
    target.mTvCameraPano = null;
    target.mSivMode = null;
    target.mSivHome = null;

    ((CompoundButton) cbSystemSettingsView).setOnCheckedChangeListener(null);
    cbSystemSettingsView = null;
    ((CompoundButton) cbCameraSettingsView).setOnCheckedChangeListener(null);
    cbCameraSettingsView = null;
    // Removing each listener, as done for the checkbox listeners above, stops the views from
    // calling into LeftHomeView; each saved view field is then cleared as well.
    sivTimeLapseView.setOnClickListener(null);
    sivTimeLapseView = null;
    tvFpsView.setOnClickListener(null);
    tvFpsView = null;
    tvResolutionView.setOnClickListener(null);
    tvResolutionView = null;
    tvCountDownView.setOnClickListener(null);
    tvCountDownView = null;
    tvCameraPanoView.setOnClickListener(null);
    tvCameraPanoView = null;
    sivModeView.setOnClickListener(null);
    sivModeView = null;
    sivHomeView.setOnClickListener(null);
    sivHomeView = null;
  }
}
