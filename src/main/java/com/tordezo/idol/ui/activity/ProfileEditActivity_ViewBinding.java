/*
 * Connects a ProfileEditActivity to its layout. The constructor stores seven required views in the
 * activity's fields and sends clicks on four views, through DebouncingOnClickListeners, to the one
 * onViewClick method, which picks its action by view id. Each click view is also kept in a field
 * here so unbind can detach its listener. unbind can run once; a second call throws because target
 * is already null.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.idol.R;

import org.angmarch.views.NiceSpinner;

public class ProfileEditActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks the binding as released.
   */
  private ProfileEditActivity target;

  private View viewCivHead;

  private View viewSivExit;

  private View viewSivRight;

  private View viewTvEditHead;

  public ProfileEditActivity_ViewBinding(final ProfileEditActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing from source or the view has
    // another type.
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mEtDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'mEtDescription'", EditText.class);
    target.mEtLocation = Utils.findRequiredViewAsType(source, R.id.et_location, "field 'mEtLocation'", EditText.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
    target.mNiceSpinner = Utils.findRequiredViewAsType(source, R.id.nice_spinner, "field 'mNiceSpinner'", NiceSpinner.class);
    // civ_head is both a field and a click target, so one lookup serves both: castView type-checks
    // it for the field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.civ_head, "field 'mCivHead' and method 'onViewClick'");
    target.mCivHead = Utils.castView(view, R.id.civ_head, "field 'mCivHead'", ImageView.class);
    viewCivHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // This lookup sits between the click bindings; order does not matter here because each lookup
    // is independent.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", IdolProgressView.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Clicks on siv_right reach the branch of onViewClick that saves the profile.
    view = Utils.findRequiredView(source, R.id.siv_right, "method 'onViewClick'");
    viewSivRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // tv_edit_head and civ_head both reach the branch that opens the head-image dialog.
    view = Utils.findRequiredView(source, R.id.tv_edit_head, "method 'onViewClick'");
    viewTvEditHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind throw instead of running twice.
    this.target = null;

    target.mEtName = null;
    target.mEtDescription = null;
    target.mEtLocation = null;
    target.mEtPhone = null;
    target.mNiceSpinner = null;
    target.mCivHead = null;
    target.mProgressBar = null;

    // Removing the listeners drops each anonymous listener's reference to the activity.
    viewCivHead.setOnClickListener(null);
    viewCivHead = null;
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
    viewSivRight.setOnClickListener(null);
    viewSivRight = null;
    viewTvEditHead.setOnClickListener(null);
    viewTvEditHead = null;
  }
}
