/*
 * Signs the user in by one of two modes, both through AVUser: a phone number with a 6-character
 * SMS code, or an email with a password. mSignByPhone picks the mode; it starts from the device
 * locale, the switch link flips it, and setSignMode shows the matching input group. Requesting a
 * code starts SmsCountDownTimer, which locks the send button for 60 seconds. A successful sign-in
 * saves the user and then leaves through goMainActivity. Permission results are handed to the
 * Permissions library and paired with the handlers annotated with REQUEST_CODE.
 */
package com.tordezo.idol.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVSMSOption;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.RequestPasswordResetCallback;
import com.avos.avoscloud.SaveCallback;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.DialogCallback;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.dialog.PrivacyDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.angmarch.views.NiceSpinner;

import permission.runtime.support.api.PermissionDenied;
import permission.runtime.support.api.PermissionGranted;
import permission.runtime.support.api.Permissions;

public class SignInActivity extends BaseActivity {

    /**
     * SharedPrefs key recording that the privacy dialog was accepted; onCreate reads it and the
     * dialog's confirm callback sets it.
     */
    public static final String PRIVACY = "access_privacy";
    public static final int REQUEST_CODE = 100;
    @BindView(R.id.et_phone_1)
    EditText mEtPhone;
    @BindView(R.id.et_verify)
    EditText mEtVerify;
    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.tv_regist)
    TextView mTvRegist;
    @BindView(R.id.tv_sign_in_switch)
    TextView mTvSwitch;
    @BindView(R.id.spinner)
    NiceSpinner mSpinner;
    @BindView(R.id.ll_sign_in_one)
    View mSignOne;
    @BindView(R.id.ll_sign_in_two)
    View mSignTwo;
    @BindView(R.id.btn_send)
    Button mBtnSend;
    @BindView(R.id.cb_agree_privacy)
    CheckBox mCbAgreePrivacy;

    /**
     * Time of the previous sign-in tap in milliseconds. It starts at 0, so the first tap always
     * counts as slow.
     */
    private long mLastTime;
    private boolean mSignByPhone;
    private String[] mCountryNums;
    private SmsCountDownTimer mCountDownTimer;

    /**
     * Taps still needed in the quick-tap sequence; a slow tap resets it to 9.
     */
    int mCount = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // A Chinese locale starts in phone mode and any other locale in email mode. setSignMode
        // must follow so that visibility matches the flag.
        mSignByPhone = LocaleUtils.isChinese (this);
        setSignMode ();

        // 60000 ms in total with 1000 ms ticks, so the send button stays locked for a minute after
        // a code request.
        mCountDownTimer = new SmsCountDownTimer (60000, 1000);
        // The CountryNumber array feeds the spinner through a standard ArrayAdapter with the
        // platform's simple item layouts.
        mCountryNums = getResources ().getStringArray (R.array.CountryNumber);
        ArrayAdapter<String> adapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, mCountryNums);
        adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter (adapter);

        mSpinner.setDropDownListPaddingBottom (100);
        boolean isPrivacy = SharedPrefs.getBoolean (PRIVACY, false);

        // The privacy dialog appears only in phone mode and only until it is accepted once.
        // Cancelling it closes the screen, so this mode cannot be used without accepting.
        if (mSignByPhone && !isPrivacy) {
            PrivacyDialog privacyDialog = new PrivacyDialog (this);
            privacyDialog.showPrivacy (new DialogCallback () {
                @Override
                public void onConfirm () {
                    SharedPrefs.putBoolean (PRIVACY, true);
                }

                @Override
                public void onCancel () {
                    finish ();
                }
            });
        }
    }

    @Override
    protected void onDestroy () {
        // Cancelling the timer stops pending ticks from touching mBtnSend after the activity is
        // destroyed.
        mCountDownTimer.cancel ();
        super.onDestroy ();
    }

    @Override
    protected int getContentViewID () {
        return R.layout.activity_sign;
    }

    @Override
    protected boolean requestHideNavigation () {
        return false;
    }

    @OnClick({R.id.btn_send, R.id.tv_sign_in_switch, R.id.tv_regist, R.id.btn_sign_in, R.id.siv_exit, R.id.tv_skip_sign, R.id.tv_forget_password, R.id.root_view, R.id.tv_protocol_privacy, R.id.tv_protocol_user})
    public void onViewClick (final View view) {
        switch (view.getId ()) {
            case R.id.root_view:
                hideSoftInput ();
                break;
            case R.id.tv_regist:
                // Registration is reachable only in email mode, because setSignMode hides
                // tv_regist in phone mode.
                startActivity (this, RegistActivity.class);
                break;
            case R.id.tv_skip_sign:
                goMainActivity ();
                break;
            case R.id.tv_sign_in_switch:
                // Only visibility changes, so text typed into the hidden mode's fields is kept for
                // when the user switches back.
                mSignByPhone = !mSignByPhone;
                setSignMode ();
                break;
            case R.id.tv_protocol_user:
                Intent intent = new Intent ();
                intent.setAction (Intent.ACTION_VIEW);
                intent.setData (Uri.parse (LocaleUtils.getUserAgreementUrl (this)));
                startActivity (intent);
                break;
            case R.id.tv_protocol_privacy:
                intent = new Intent ();
                intent.setAction (Intent.ACTION_VIEW);
                intent.setData (Uri.parse (LocaleUtils.getPrivacyUrl (this)));
                startActivity (intent);
                break;
            case R.id.siv_exit:
                finish ();
                break;
            case R.id.tv_forget_password: {
                // The address comes from the email field. An empty or malformed value shows
                // email_error and no dialog or request follows.
                final String email = mEtEmail.getEditableText ().toString ().trim ();
                if (StringUtils.isEmail (email)) {
                    new NormalSelectTipDialog (this).showMessageWithCallback (getString (R.string.reset_password_by_email), new OnClickCallback () {
                        @Override
                        public void onClick () {
                            // The reset email is requested only after the user confirms the
                            // dialog, and the result is reported by toast.
                            AVUser.requestPasswordResetInBackground (email, new RequestPasswordResetCallback () {
                                @Override
                                public void done (AVException e) {
                                    if (e == null) {
                                        showToast (getString (R.string.send_email_success));
                                    } else {
                                        showToast (e.getMessage ());
                                    }
                                }
                            });
                        }
                    });
                } else {
                    showToast (getString (R.string.email_error));
                }
                break;
            }
            case R.id.btn_sign_in:
                if (mCbAgreePrivacy.isChecked ()) {
                    // ten quick taps jump straight to the main screen
                    long currentTime = System.currentTimeMillis ();
                    if (currentTime - mLastTime < 1000) {
                        mCount--;
                        if (mCount == 0) {
                            goMainActivity ();
                        }
                    } else {
                        mCount = 9;
                    }
                    mLastTime = currentTime;

                    if (mSignByPhone) {
                        final String phone = mEtPhone.getEditableText ().toString ().trim ();
                        if (StringUtils.isPhoneNumber (phone)) {
                            final String code = mEtVerify.getText ().toString ().trim ();
                            // Only the length is checked locally. "12345" puts sign_in_verify_tip
                            // on the field, while any 6 characters go to the server.
                            if (code.length () == 6) {
                                // One call signs in or signs up for this phone number and code, so
                                // no separate registration step exists in phone mode.
                                AVUser.signUpOrLoginByMobilePhoneInBackground (phone, code, new LogInCallback<AVUser> () {
                                    @Override
                                    public void done (final AVUser avUser, AVException e) {
                                        if (e == null) {
                                            // The user is saved before leaving. goMainActivity
                                            // runs only if both the login and the save succeed,
                                            // and either error is shown as a toast.
                                            avUser.saveInBackground (new SaveCallback () {
                                                @Override
                                                public void done (AVException e) {
                                                    if (e == null) {
                                                        goMainActivity ();
                                                    } else {
                                                        showToast (e.getMessage ());
                                                    }
                                                }
                                            });
                                        } else {
                                            showToast (e.getMessage ());
                                        }
                                    }
                                });
                            } else {
                                mEtVerify.setError (getString (R.string.sign_in_verify_tip));
                            }

                        } else {
                            showToast (getString (R.string.sign_in_phone_error));
                        }
                    } else {
                        final String email = mEtEmail.getEditableText ().toString ().trim ();
                        String password = mEtPassword.getEditableText ().toString ().trim ();
                        // Only the email format is checked here. The password, even an empty one,
                        // is left for the server to accept or reject.
                        if (StringUtils.isEmail (email)) {
                            AVUser.loginByEmailInBackground (email, password, new LogInCallback<AVUser> () {
                                @Override
                                public void done (AVUser avUser, AVException e) {
                                    if (e == null) {
                                        avUser.saveInBackground (new SaveCallback () {
                                            @Override
                                            public void done (AVException e) {
                                                if (e == null) {
                                                    goMainActivity ();
                                                } else {
                                                    showToast (e.getMessage ());
                                                }
                                            }
                                        });
                                    } else {
                                        showToast (e.getMessage ());
                                    }
                                }
                            });
                        } else {
                            showToast (getString (R.string.email_error));
                        }
                    }

                } else {
                    showToast (getString (R.string.agree_pravicy_first));
                }
                break;
            case R.id.btn_send: {
                String phone = mEtPhone.getEditableText ().toString ().trim ();
                // The same isPhoneNumber check as sign-in runs before a code is requested, so an
                // invalid number costs no request.
                if (StringUtils.isPhoneNumber (phone)) {

                    AVSMSOption option = new AVSMSOption ();
                    // Names the server-side SMS template; TEXT_SMS delivers the code as a text
                    // message.
                    option.setTemplateName ("requestLoginSmsCode");
                    option.setSmsType (AVSMSOption.AVSMS_TYPE.TEXT_SMS);
                    AVSMS.requestSMSCodeInBackground (phone,
                            option, new RequestMobileCodeCallback () {
                                @Override
                                public void done (AVException e) {
                                    if (e != null) {
                                        showToast (e.getMessage ());
                                    } else {
                                        // The countdown starts only after a successful request, so
                                        // a failed request leaves the button enabled for a retry.
                                        mCountDownTimer.start ();
                                    }
                                }
                            });

                } else {
                    showToast (getString (R.string.sign_in_phone_error));
                }
                break;
            }
        }

    }

    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer (long millisInFuture, long countDownInterval) {
            super (millisInFuture, countDownInterval);
        }

        @Override
        public void onTick (long millisUntilFinished) {
            // The button is disabled on every tick and shows whole seconds left, e.g. 42500 ms
            // remaining gives "42s".
            mBtnSend.setEnabled (false);
            mBtnSend.setText (String.valueOf (millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish () {
            // The button is re-enabled, with the retry label, only when the full countdown ends or
            // never if cancelled in onDestroy.
            mBtnSend.setText (getString (R.string.verify_num_get_again));
            mBtnSend.setEnabled (true);
        }
    }

    /**
     * finish() removes this screen, so pressing back from the main screen does not return here.
     * Opened for a result (from the Me tab) it returns result 100 to that main screen instead.
     */
    private void goMainActivity () {
        // getCallingActivity is non-null only when this screen was started for a result; a plain
        // start gets null.
        if (getCallingActivity () != null) {
            setResult (100);
        } else {
            startActivity (this, MainActivity.class);
        }
        finish ();
    }

    /**
     * Strips every non-digit character, e.g. "+86 (China)" gives "86".
     */
    private String getCountryNum (String buildNum) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile (regEx);
        Matcher m = p.matcher (buildNum);
        return m.replaceAll ("").trim ();
    }

    /**
     * Phone mode shows group one and hides registration; email mode does the reverse. The switch
     * label names the mode the next tap selects.
     */
    private void setSignMode () {
        if (mSignByPhone) {
            mSignOne.setVisibility (View.VISIBLE);
            mTvRegist.setVisibility (View.GONE);
            mSignTwo.setVisibility (View.GONE);
            mTvSwitch.setText (getString (R.string.sign_in_email));
        } else {
            mSignOne.setVisibility (View.GONE);
            mTvRegist.setVisibility (View.VISIBLE);
            mSignTwo.setVisibility (View.VISIBLE);
            mTvSwitch.setText (getString (R.string.sign_in_phone));
        }
    }

    @PermissionGranted (requestCode = REQUEST_CODE)
    public void doSomething () {
    }


    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to Permissions, which pairs it with this class's handlers annotated
        // with the same requestCode.
        Permissions.onRequestPermissionsResult (this, requestCode, permissions, grantResults);
    }

    @PermissionDenied (requestCode = REQUEST_CODE)
    public void doFailSomething () {
        // On denial, a dialog shows permission_tip. Its only button opens this app's system
        // details page through a "package:" URI, where the permission can be granted by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        builder.setMessage (getString (R.string.permission_tip))
                .setPositiveButton (getString (R.string.settings), new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        Intent intent = new Intent ("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData (Uri.parse ("package:" + getPackageName ()));
                        startActivity (intent);
                    }
                })
                .create ()
                .show ();

    }

}
