/*
 * Connects the three text views of the image-source dialog to its onViewClick method, so gallery,
 * camera and cancel taps all arrive there, each told apart by view id. The views are kept in
 * fields only so that unbind can detach their listeners later. Each lookup throws if its id is
 * missing from the layout.
 */
package com.tordezo.idol.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class EditHeadDialog_ViewBinding implements Unbinder {
  private EditHeadDialog target;

  private View viewTakePhotoGallery;

  private View viewTakePhotoCamera;

  private View viewTakePhotoCancel;

  public EditHeadDialog_ViewBinding(final EditHeadDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_take_photo_gallery, "method 'onViewClick'");
    viewTakePhotoGallery = view;
    // The debouncing listener drops clicks that come in right after one has been handled, so a
    // double tap does not launch two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_take_photo_camera, "method 'onViewClick'");
    viewTakePhotoCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_take_photo_cancel, "method 'onViewClick'");
    viewTakePhotoCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind call throws. The listeners are then removed so
    // the views no longer reference the dialog.
    target = null;

    viewTakePhotoGallery.setOnClickListener(null);
    viewTakePhotoGallery = null;
    viewTakePhotoCamera.setOnClickListener(null);
    viewTakePhotoCamera = null;
    viewTakePhotoCancel.setOnClickListener(null);
    viewTakePhotoCancel = null;
  }
}
