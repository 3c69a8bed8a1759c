/*
 * Connects the activity's annotated fields to views found under the given root and sends clicks on
 * the root view to onViewClick. The constructor fills every field, and the lookup helper throws if
 * a required view is missing or has the wrong type. unbind clears the same fields and detaches the
 * click listener. It can run only once: a second call finds target null and throws.
 */
package com.tordezo.mimo.ui.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.GridView;
import com.tordezo.mimo.R;
import com.tordezo.mimo.ui.view.RightCameraControlView;

public class MimoControlActivity_ViewBinding implements Unbinder {
  private MimoControlActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View rootView;

  public MimoControlActivity_ViewBinding(final MimoControlActivity target, View source) {
    this.target = target;

    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.gl_surface_view, "field 'mGlSurfaceView'", GLSurfaceView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
    target.mIvRecIcon = Utils.findRequiredViewAsType(source, R.id.iv_rec_icon, "field 'mIvRecIcon'", ImageView.class);
    target.mTvRecTimeAdd = Utils.findRequiredViewAsType(source, R.id.tv_rec_time_add, "field 'mTvRecTimeAdd'", TextView.class);
    target.mTvRecTimeSub = Utils.findRequiredViewAsType(source, R.id.tv_rec_time_sub, "field 'mTvRecTimeSub'", TextView.class);
    target.mRecordView = Utils.findRequiredViewAsType(source, R.id.record_view, "field 'mRecordView'", LinearLayout.class);
    target.mRightCameraControlView = Utils.findRequiredViewAsType(source, R.id.right_camera_view, "field 'mRightCameraControlView'", RightCameraControlView.class);
    target.mTvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down_home, "field 'mTvCountDown'", TextView.class);
    rootView = Utils.findRequiredView(source, R.id.root_view, "method 'onViewClick'");
    // The debouncing listener drops clicks that follow too soon after the previous one, so a quick
    // double tap runs onViewClick once.
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local once, so the null check and the clearing below use the same
    // reference.
    MimoControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGlSurfaceView = null;
    target.mGridView = null;
    target.mIvRecIcon = null;
    target.mTvRecTimeAdd = null;
    target.mTvRecTimeSub = null;
    target.mRecordView = null;
    target.mRightCameraControlView = null;
    target.mTvCountDown = null;

    // Removing the listener drops the anonymous listener's captured reference to the activity.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
