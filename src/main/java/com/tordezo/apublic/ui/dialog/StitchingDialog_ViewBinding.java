/*
 * Wires a StitchingDialog to its layout: the constructor fills the five view fields from the
 * source view and routes exit-button clicks to onViewClick, and unbind clears them once.
 */
package com.tordezo.apublic.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.view.largeimage.LargeImageView;
import com.branerex.pano.GLPanorama;

public class StitchingDialog_ViewBinding implements Unbinder {
  private StitchingDialog target;

  private View exitView;

  public StitchingDialog_ViewBinding(final StitchingDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, so a layout
    // without one of these views fails at bind time.
    target.mLargeImageView = Utils.findRequiredViewAsType(source, R.id.large_image, "field 'mLargeImageView'", LargeImageView.class);
    target.mGLPanorama = Utils.findRequiredViewAsType(source, R.id.gl_panorama, "field 'mGLPanorama'", GLPanorama.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_stitching, "field 'mLinearLayout'", LinearLayout.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_work, "field 'mTextView'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    exitView = view;
    // The debouncing listener drops rapid repeat clicks, so onViewClick runs once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    StitchingDialog target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLargeImageView = null;
    target.mGLPanorama = null;
    target.mLinearLayout = null;
    target.mTextView = null;
    target.mSeekBar = null;

    // The listener is removed so the exit view no longer holds a reference to the dialog.
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
