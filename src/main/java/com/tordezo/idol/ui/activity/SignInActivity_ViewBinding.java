/*
 * Connects a SignInActivity to the views of its layout and later disconnects it. The constructor
 * looks up each view by id in the source view and stores the ones the activity keeps as fields. It
 * gives ten clickable views a debounced listener that forwards every click to the activity's
 * single onViewClick method. unbind must come after construction and only once. It nulls the
 * activity's view fields and removes the listeners, so the views no longer reach the activity.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

import org.angmarch.views.NiceSpinner;

public class SignInActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind call is detected.
   */
  private SignInActivity target;

  /**
   * Each view* field holds a view that has a click listener, so that unbind can detach it later.
   * For views the activity keeps no field for, this is the only reference held here.
   */
  private View viewBtnSend;

  private View viewTvSignInSwitch;

  private View viewTvRegist;

  private View viewBtnSignIn;

  private View viewSivExit;

  private View viewTvSkipSign;

  private View viewTvForgetPassword;

  private View viewRootView;

  private View viewTvProtocolPrivacy;

  private View viewTvProtocolUser;

  /**
   * findRequiredView and findRequiredViewAsType throw an exception naming the field or method if
   * the id is absent, and castView throws if the view has another class. A layout change therefore
   * fails when the activity is bound rather than at first use.
   */
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone_1, "field 'mEtPhone'", EditText.class);
    target.mEtVerify = Utils.findRequiredViewAsType(source, R.id.et_verify, "field 'mEtVerify'", EditText.class);
    // The description names both a field and the click method because this one view serves both:
    // it is stored in mBtnSend for the activity and in viewBtnSend for unbind.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'mBtnSend' and method 'onViewClick'");
    target.mBtnSend = Utils.castView(view, R.id.btn_send, "field 'mBtnSend'", Button.class);
    viewBtnSend = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, so a fast
    // double tap does not run onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mSignOne = Utils.findRequiredView(source, R.id.ll_sign_in_one, "field 'mSignOne'");
    target.mSignTwo = Utils.findRequiredView(source, R.id.ll_sign_in_two, "field 'mSignTwo'");
    view = Utils.findRequiredView(source, R.id.tv_sign_in_switch, "field 'mTvSwitch' and method 'onViewClick'");
    target.mTvSwitch = Utils.castView(view, R.id.tv_sign_in_switch, "field 'mTvSwitch'", TextView.class);
    viewTvSignInSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_regist, "field 'mTvRegist' and method 'onViewClick'");
    target.mTvRegist = Utils.castView(view, R.id.tv_regist, "field 'mTvRegist'", TextView.class);
    viewTvRegist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", NiceSpinner.class);
    target.mCbAgreePrivacy = Utils.findRequiredViewAsType(source, R.id.cb_agree_privacy, "field 'mCbAgreePrivacy'", CheckBox.class);
    // The sign-in button, exit, skip, forgot-password, root view and both protocol links get only
    // a listener and no activity field. onViewClick receives the clicked view, which is all it has
    // to tell these sources apart.
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "method 'onViewClick'");
    viewBtnSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip_sign, "method 'onViewClick'");
    viewTvSkipSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'onViewClick'");
    viewTvForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.root_view, "method 'onViewClick'");
    viewRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_protocol_privacy, "method 'onViewClick'");
    viewTvProtocolPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_protocol_user, "method 'onViewClick'");
    viewTvProtocolUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  /**
   * target is copied into a local and the field nulled before anything else, so a second call
   * throws IllegalStateException instead of clearing everything twice.
   */
  @Override
  public void unbind() {
    SignInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPhone = null;
    target.mEtVerify = null;
    target.mBtnSend = null;
    target.mSignOne = null;
    target.mSignTwo = null;
    target.mTvSwitch = null;
    target.mTvRegist = null;
    target.mEtEmail = null;
    target.mEtPassword = null;
    target.mSpinner = null;
    target.mCbAgreePrivacy = null;

    // Each anonymous listener captures target, so it is removed before the reference is dropped.
    // Without this, any view that outlives the activity would keep it reachable.
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
    viewTvSignInSwitch.setOnClickListener(null);
    viewTvSignInSwitch = null;
    viewTvRegist.setOnClickListener(null);
    viewTvRegist = null;
    viewBtnSignIn.setOnClickListener(null);
    viewBtnSignIn = null;
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
    viewTvSkipSign.setOnClickListener(null);
    viewTvSkipSign = null;
    viewTvForgetPassword.setOnClickListener(null);
    viewTvForgetPassword = null;
    viewRootView.setOnClickListener(null);
    viewRootView = null;
    viewTvProtocolPrivacy.setOnClickListener(null);
    viewTvProtocolPrivacy = null;
    viewTvProtocolUser.setOnClickListener(null);
    viewTvProtocolUser = null;
  }
}
