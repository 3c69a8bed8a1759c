/*
 * Binds CameraSwitchView's two ImageView fields to iv_picture and iv_video, throwing if either is
 * missing or has another type. unbind clears them and throws on a second call.
 */
package com.tordezo.idol2.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class CameraSwitchView_ViewBinding implements Unbinder {
  private CameraSwitchView target;

  public CameraSwitchView_ViewBinding(CameraSwitchView target, View source) {
    this.target = target;

    target.mIvPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvPicture'", ImageView.class);
    target.mIvVideo = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'mIvVideo'", ImageView.class);
  }

  @Override
  public void unbind() {
    CameraSwitchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the null check above.
    this.target = null;

    target.mIvPicture = null;
    target.mIvVideo = null;
  }
}
