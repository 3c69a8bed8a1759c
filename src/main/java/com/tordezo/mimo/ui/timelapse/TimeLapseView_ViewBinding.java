/*
 * Binds TimeLapseView's annotated fields and click handlers; ButterKnife.bind(this) in
 * TimeLapseView resolves to this class. The constructor looks up each view by id in source, casts
 * it to the field's type and assigns it to the target. It routes clicks on both iv_show_hide and
 * add_photo to onViewClick through debouncing listeners. unbind reverses all of this and may run
 * only once.
 */
package com.tordezo.mimo.ui.timelapse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.spinnerwheel.WheelHorizontalView;
import com.tordezo.mimo.R;

public class TimeLapseView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private TimeLapseView target;

  /**
   * Kept so unbind can detach the click listeners from these two views.
   */
  private View ivShowHideView;
  private View addPhotoView;

  public TimeLapseView_ViewBinding(final TimeLapseView target, View source) {
    this.target = target;

    // The required lookups fail with a message naming the field when the id is absent from source
    // or the view has the wrong type.
    target.tvInterval = Utils.findRequiredViewAsType(source, R.id.tv_time_interval, "field 'tvInterval'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_time_duration, "field 'tvDuration'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_time_result, "field 'tvResult'", TextView.class);
    View view;
    // Lookup and cast are split because the same view also needs the click listener attached
    // below.
    view = Utils.findRequiredView(source, R.id.iv_show_hide, "field 'ivShowHide' and method 'onViewClick'");
    target.ivShowHide = Utils.castView(view, R.id.iv_show_hide, "field 'ivShowHide'", ImageView.class);
    ivShowHideView = view;
    // The debouncing listener drops a click that follows another too quickly, so rapid taps cannot
    // toggle the section twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mIntervalWheel = Utils.findRequiredViewAsType(source, R.id.longan_timelapse2_interval_wheel, "field 'mIntervalWheel'", WheelHorizontalView.class);
    target.mDurationWheel = Utils.findRequiredViewAsType(source, R.id.longan_timelapse2_duration_wheel, "field 'mDurationWheel'", WheelHorizontalView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", HorizontalScrollView.class);
    target.mMotionGalleryLy = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mMotionGalleryLy'", LinearLayout.class);
    target.mLlTotal = Utils.findRequiredViewAsType(source, R.id.ll_total, "field 'mLlTotal'", LinearLayout.class);
    target.timeSet = Utils.findRequiredViewAsType(source, R.id.ll_time_set, "field 'timeSet'", FrameLayout.class);
    target.scrollSet = Utils.findRequiredViewAsType(source, R.id.ll_set_scroll, "field 'scrollSet'", LinearLayout.class);
    target.mSportsWheel = Utils.findRequiredViewAsType(source, R.id.timelapse_sports_wheel, "field 'mSportsWheel'", WheelHorizontalView.class);
    // add_photo has no field in the target and is looked up only to route its clicks to
    // onViewClick.
    view = Utils.findRequiredView(source, R.id.add_photo, "method 'onViewClick'");
    addPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TimeLapseView target = this.target;
    // A second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so later calls hit the check above.
    this.target = null;

    target.tvInterval = null;
    target.tvDuration = null;
    target.tvResult = null;
    target.ivShowHide = null;
    target.mIntervalWheel = null;
    target.mDurationWheel = null;
    target.mScrollView = null;
    target.mMotionGalleryLy = null;
    target.mLlTotal = null;
    target.timeSet = null;
    target.scrollSet = null;
    target.mSportsWheel = null;

    // Detaching the listeners stops the views from calling onViewClick on a target whose fields
    // are now null.
    ivShowHideView.setOnClickListener(null);
    ivShowHideView = null;
    addPhotoView.setOnClickListener(null);
    addPhotoView = null;
  }
}
