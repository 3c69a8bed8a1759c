/*
 * Butter Knife binding for ControlActivity. The constructor looks up each view in the inflated
 * layout, stores it in the activity's fields and attaches listeners, and unbind undoes all of
 * this. Every click listener calls the single target.onViewClick, so that method must branch on
 * the view id. The three checkboxes call target.onViewChecked with their new state instead. Views
 * that carry a listener are also kept in private fields so unbind can detach each listener after
 * the activity's references are cleared, and unbind may run only once.
 */
package com.tordezo.idol2.ui.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.GridView;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.ui.view.RectView;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.ui.view.WorkingTextView;
import com.tordezo.idol2.R;
import com.tordezo.idol2.view.AircraftModeViewLevelOne;
import com.tordezo.idol2.view.BatteryView;
import com.tordezo.idol2.view.CameraControlView;
import com.tordezo.idol2.view.CloudControlView;
import com.tordezo.idol2.view.DrawLineView;
import com.tordezo.idol2.view.RockerHideView;
import com.tordezo.idol2.view.TopView;

/**
 * Implements Unbinder so the owner can call unbind when its views are torn down.
 */
public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value is how a second unbind call is detected.
   */
  private ControlActivity target;

  /**
   * Each of these private view fields holds a view that got a listener in the constructor. It is
   * kept only so unbind can remove that listener and is not one of the activity's own fields.
   */
  private View mapSwitchView;

  private View mapCompassView;

  private View mapUserLocationView;

  private View mapStartView;

  private View mapDrawView;

  private View addPointView;

  private View stopView;

  private View airSpeedView;

  private View mapTypeNormalView;

  private View mapClearPointView;

  private View mapTypeSateView;

  private View mapTypeView;

  /**
   * source is the root view to search. Every lookup here is required, so if the layout lacks an id
   * or has the wrong view type the constructor throws instead of leaving a field null, and the
   * quoted description names the field or method in that error.
   */
  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    View view;
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_settings_hide, "field 'mFrameLayout'", FrameLayout.class);
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.gl_surface_view, "field 'mGlSurfaceView'", GLSurfaceView.class);
    target.mFrameLayoutVideo = Utils.findRequiredViewAsType(source, R.id.fl_video_view, "field 'mFrameLayoutVideo'", FrameLayout.class);
    target.mFlMapContainer = Utils.findRequiredViewAsType(source, R.id.fl_map_container, "field 'mFlMapContainer'", FrameLayout.class);
    // A view bound to both a field and a click method is found once, cast with castView for the
    // field, and reused for the listener, which is why the description mentions both uses.
    view = Utils.findRequiredView(source, R.id.iv_map_switch, "field 'mIvMapSwitch' and method 'onViewClick'");
    target.mIvMapSwitch = Utils.castView(view, R.id.iv_map_switch, "field 'mIvMapSwitch'", ImageView.class);
    mapSwitchView = view;
    // DebouncingOnClickListener drops any click on a debounced view that arrives before the
    // previous click's re-enable has run on the main thread, so near-simultaneous taps reach
    // onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target here is the constructor's final parameter captured by the anonymous class, so
        // clearing this.target does not stop clicks. Only removing the listener in unbind does.
        target.onViewClick(v);
      }
    });
    // These fields get no listener, so each one is a plain required lookup.
    target.mIvRecIcon = Utils.findRequiredViewAsType(source, R.id.iv_rec_icon, "field 'mIvRecIcon'", ImageView.class);
    target.mTvRecTime = Utils.findRequiredViewAsType(source, R.id.tv_rec_time, "field 'mTvRecTime'", TextView.class);
    target.mRecordView = Utils.findRequiredViewAsType(source, R.id.record_view, "field 'mRecordView'", LinearLayout.class);
    target.mRockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'mRockerLeft'", RockerHideView.class);
    target.mRockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'mRockerRight'", RockerHideView.class);
    target.mLlRocker = Utils.findRequiredViewAsType(source, R.id.ll_rocker, "field 'mLlRocker'", LinearLayout.class);
    target.mLeftLevelOne = Utils.findRequiredViewAsType(source, R.id.left_level_one, "field 'mLeftLevelOne'", AircraftModeViewLevelOne.class);
    target.mMapControlView = Utils.findRequiredViewAsType(source, R.id.ll_map_control, "field 'mMapControlView'", LinearLayout.class);
    target.mDrawLineView = Utils.findRequiredViewAsType(source, R.id.draw_line_view, "field 'mDrawLineView'", DrawLineView.class);
    target.mTvAddPoint = Utils.findRequiredViewAsType(source, R.id.tv_add_point_tip, "field 'mTvAddPoint'", TextView.class);
    target.mBatteryView = Utils.findRequiredViewAsType(source, R.id.battery_view, "field 'mBatteryView'", BatteryView.class);
    target.mRectView = Utils.findRequiredViewAsType(source, R.id.rect_view, "field 'mRectView'", RectView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
    view = Utils.findRequiredView(source, R.id.siv_map_compass, "field 'mSivMapCompass' and method 'onViewClick'");
    target.mSivMapCompass = Utils.castView(view, R.id.siv_map_compass, "field 'mSivMapCompass'", StateImageView.class);
    mapCompassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // mLlMapType is bound as a plain View, so no cast or type check is done.
    target.mLlMapType = Utils.findRequiredView(source, R.id.ll_map_type, "field 'mLlMapType'");
    view = Utils.findRequiredView(source, R.id.siv_map_user_location, "field 'mSivMapUserLocation' and method 'onViewClick'");
    target.mSivMapUserLocation = Utils.castView(view, R.id.siv_map_user_location, "field 'mSivMapUserLocation'", StateImageView.class);
    mapUserLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The checkboxes get an OnCheckedChangeListener rather than a click listener. onViewChecked
    // therefore also fires when the checked state is changed from code, not only from a tap, and
    // it is not debounced.
    view = Utils.findRequiredView(source, R.id.cb_map_start, "field 'mCbMapStart' and method 'onViewChecked'");
    target.mCbMapStart = Utils.castView(view, R.id.cb_map_start, "field 'mCbMapStart'", CheckBox.class);
    mapStartView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // buttonView is the checkbox whose state changed, so onViewChecked can tell the three
        // apart by its id.
        target.onViewChecked(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_map_draw, "field 'mCbMapDraw' and method 'onViewChecked'");
    target.mCbMapDraw = Utils.castView(view, R.id.cb_map_draw, "field 'mCbMapDraw'", CheckBox.class);
    mapDrawView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onViewChecked(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_map_add_point, "field 'mCbAddPoint' and method 'onViewChecked'");
    target.mCbAddPoint = Utils.castView(view, R.id.cb_map_add_point, "field 'mCbAddPoint'", CheckBox.class);
    addPointView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onViewChecked(buttonView, isChecked);
      }
    });
    target.mCameraControlView = Utils.findRequiredViewAsType(source, R.id.camera_control_view, "field 'mCameraControlView'", CameraControlView.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
    target.mTvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'mTvCountDown'", TextView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.idol_progress_view, "field 'mProgressView'", IdolProgressView.class);
    target.mCloudControlView = Utils.findRequiredViewAsType(source, R.id.cloud_view, "field 'mCloudControlView'", CloudControlView.class);
    // mSivStop and mSivAirSpeed use the same field-plus-click pattern, and onViewClick tells their
    // clicks apart only by id.
    view = Utils.findRequiredView(source, R.id.siv_stop, "field 'mSivStop' and method 'onViewClick'");
    target.mSivStop = Utils.castView(view, R.id.siv_stop, "field 'mSivStop'", StateImageView.class);
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_aircraft_rocker_speed, "field 'mSivAirSpeed' and method 'onViewClick'");
    target.mSivAirSpeed = Utils.castView(view, R.id.siv_aircraft_rocker_speed, "field 'mSivAirSpeed'", StateImageView.class);
    airSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mWorkingTextView = Utils.findRequiredViewAsType(source, R.id.tv_stitch, "field 'mWorkingTextView'", WorkingTextView.class);
    target.mTopView = Utils.findRequiredViewAsType(source, R.id.top_view, "field 'mTopView'", TopView.class);
    target.mTvLowBattery = Utils.findRequiredViewAsType(source, R.id.tv_low_battery, "field 'mTvLowBattery'", TextView.class);
    target.mTvTrackingGo = Utils.findRequiredViewAsType(source, R.id.tv_tracking_go, "field 'mTvTrackingGo'", TextView.class);
    // These four ids are bound only to onViewClick. The activity gets no field for them, so only
    // the listener and the private view reference exist.
    view = Utils.findRequiredView(source, R.id.siv_map_type_normal, "method 'onViewClick'");
    mapTypeNormalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_map_clear_point, "method 'onViewClick'");
    mapClearPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_map_type_sate, "method 'onViewClick'");
    mapTypeSateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_map_type, "method 'onViewClick'");
    mapTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  /**
   * target is cleared first so a repeated call throws. Then every activity view field is nulled
   * and the listeners are detached, since they would otherwise keep the activity reachable through
   * the anonymous classes that capture it.
   */
  @Override
  public void unbind() {
    ControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields set in the constructor are nulled, so the activity must not touch these
    // views after unbind.
    target.mFrameLayout = null;
    target.mGlSurfaceView = null;
    target.mFrameLayoutVideo = null;
    target.mFlMapContainer = null;
    target.mIvMapSwitch = null;
    target.mIvRecIcon = null;
    target.mTvRecTime = null;
    target.mRecordView = null;
    target.mRockerLeft = null;
    target.mRockerRight = null;
    target.mLlRocker = null;
    target.mLeftLevelOne = null;
    target.mMapControlView = null;
    target.mDrawLineView = null;
    target.mTvAddPoint = null;
    target.mBatteryView = null;
    target.mRectView = null;
    target.mGridView = null;
    target.mSivMapCompass = null;
    target.mLlMapType = null;
    target.mSivMapUserLocation = null;
    target.mCbMapStart = null;
    target.mCbMapDraw = null;
    target.mCbAddPoint = null;
    target.mCameraControlView = null;
    target.mTvMessage = null;
    target.mTvCountDown = null;
    target.mProgressView = null;
    target.mCloudControlView = null;
    target.mSivStop = null;
    target.mSivAirSpeed = null;
    target.mWorkingTextView = null;
    target.mTopView = null;
    target.mTvLowBattery = null;
    target.mTvTrackingGo = null;

    // Each listener is removed before its reference is dropped. The checkboxes need the
    // CompoundButton cast because their listener was set through setOnCheckedChangeListener.
    mapSwitchView.setOnClickListener(null);
    mapSwitchView = null;
    mapCompassView.setOnClickListener(null);
    mapCompassView = null;
    mapUserLocationView.setOnClickListener(null);
    mapUserLocationView = null;
    ((CompoundButton) mapStartView).setOnCheckedChangeListener(null);
    mapStartView = null;
    ((CompoundButton) mapDrawView).setOnCheckedChangeListener(null);
    mapDrawView = null;
    ((CompoundButton) addPointView).setOnCheckedChangeListener(null);
    addPointView = null;
    stopView.setOnClickListener(null);
    stopView = null;
    airSpeedView.setOnClickListener(null);
    airSpeedView = null;
    mapTypeNormalView.setOnClickListener(null);
    mapTypeNormalView = null;
    mapClearPointView.setOnClickListener(null);
    mapClearPointView = null;
    mapTypeSateView.setOnClickListener(null);
    mapTypeSateView = null;
    mapTypeView.setOnClickListener(null);
    mapTypeView = null;
  }
}
