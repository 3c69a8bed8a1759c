/*
 * Binds CameraSetView to its layout. The constructor looks up five required views by id, stores
 * them in the target's fields and wires siv_back to the target's onViewClick. unbind clears all of
 * these and may run only once.
 */
package com.tordezo.idol2.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class CameraSetView_ViewBinding implements Unbinder {
  private CameraSetView target;

  /**
   * Kept only so that unbind can remove the click listener from the back view.
   */
  private View backView;

  public CameraSetView_ViewBinding(final CameraSetView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_camera_settings, "field 'mRadioGroup'", RadioGroup.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_camera_settings_title, "field 'mTvTitle'", TextView.class);
    target.mFlVideoTop = Utils.findRequiredViewAsType(source, R.id.fl_video_top, "field 'mFlVideoTop'", FrameLayout.class);
    target.mRbPicture = Utils.findRequiredViewAsType(source, R.id.rb_picture_setting, "field 'mRbPicture'", RadioButton.class);
    target.mRbVideo = Utils.findRequiredViewAsType(source, R.id.rb_video_setting, "field 'mRbVideo'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.siv_back, "method 'onViewClick'");
    backView = view;
    // The debouncing listener drops rapid repeated clicks before forwarding them to onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CameraSetView target = this.target;
    // A second unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
    target.mTvTitle = null;
    target.mFlVideoTop = null;
    target.mRbPicture = null;
    target.mRbVideo = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
