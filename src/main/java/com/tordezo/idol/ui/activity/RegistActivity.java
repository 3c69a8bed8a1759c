/*
 * Collects an email and a password typed twice, checks the password locally, then creates an
 * AVUser account in the background and reports the outcome. Clicks arrive through onViewClick,
 * which RegistActivity_ViewBinding wires to the exit button, the register button and the root
 * view. The same binding fills the three EditText fields before any click can reach this code.
 */
package com.tordezo.idol.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol.R;

public class RegistActivity extends BaseActivity {

    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.et_password_confirm)
    EditText mEtPasswordConfirm;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

    }

    @Override
    protected int getContentViewID () {
        return R.layout.activity_regist;
    }

    @Override
    protected boolean requestHideNavigation () {
        return false;
    }

    /**
     * Dispatches by view id. Tapping the root view only hides the soft keyboard, so a touch
     * outside the fields closes it.
     */
    @OnClick({R.id.siv_exit, R.id.btn_regist, R.id.root_view})
    public void onViewClick (View view) {
        switch (view.getId ()) {
            case R.id.siv_exit:
                finish ();
                break;
            case R.id.btn_regist:
                // All three inputs are trimmed, so leading or trailing spaces never count toward
                // the password length or the match check.
                final String email = mEtEmail.getEditableText ().toString ().trim ();
                String password = mEtPassword.getEditableText ().toString ().trim ();
                String passwordConfirmed = mEtPasswordConfirm.getEditableText ().toString ().trim ();

                // Length is checked before equality. "abc123" (6 chars) shows password_tips even
                // when the confirmation matches, while "abcd1234" (8) goes on to the match check,
                // and so does a 16-char password; 17 chars fails.
                if (password.length () >= 8 && password.length () <= 16) {
                    if (password.equals (passwordConfirmed)) {
                        AVUser user = new AVUser ();
                        user.setEmail (email);
                        // The same trimmed string is stored as both the email and the username.
                        user.setUsername (email);
                        user.setPassword (password);
                        // The request runs in the background and the callback reports the result,
                        // so the button handler returns at once.
                        user.signUpInBackground (new SignUpCallback () {
                            @Override
                            public void done (AVException e) {
                                if (e == null) {
                                    // finish is called only from the dialog's callback, so the
                                    // screen stays until the user acknowledges the success
                                    // message.
                                    new NormalSelectTipDialog (RegistActivity.this)
                                            .showMessageWithCallback (getString (R.string.sign_up_success_tip), new OnClickCallback () {
                                                @Override
                                                public void onClick () {
                                                    finish ();
                                                }
                                            });
                                } else {
                                    // On failure the exception's message is shown and the screen
                                    // stays open with the typed values intact.
                                    showToast (e.getMessage ());
                                }
                            }
                        });
                    } else {
                        showToast (getString (R.string.password_not_match));
                    }
                } else {
                    showToast (getString (R.string.password_tips));
                }

                break;
            case R.id.root_view:
                hideSoftInput ();
                break;
        }
    }
}
