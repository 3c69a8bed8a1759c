/*
 * Shows the version name with a build suffix and hides the approval link outside a Chinese locale.
 * It handles clicks for exit, guide reset, three external links, sign-out and account deletion.
 * Sign-out and deletion each ask for confirmation through NormalSelectTipDialog, then log out, set
 * result code 20 for the caller and finish. The bound TextViews are read right after
 * super.onCreate, so they must already be bound by then.
 */
package com.tordezo.idol.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol.R;

public class SettingsActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView mTvVersionName;
    @BindView(R.id.tv_approve)
    TextView mTvApprove;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The suffix marks the build type. With NetConfig.enabled a version "1.2.0" shows as
        // "1.2.0_d", otherwise as "1.2.0_r".
        String versionName = LocaleUtils.getVersionName (this);
        if (NetConfig.enabled) {
            mTvVersionName.setText (versionName + "_d");
        } else {
            mTvVersionName.setText (versionName + "_r");
        }
        // GONE also frees the link's space in the layout, so the rows below move up for
        // non-Chinese locales.
        if (!LocaleUtils.isChinese (this)) {
            mTvApprove.setVisibility (View.GONE);
        }
    }

    @Override
    protected int getContentViewID () {
        return R.layout.activity_settings;
    }

    @Override
    protected boolean requestHideNavigation () {
        return false;
    }

    @OnClick({R.id.tv_approve, R.id.siv_exit, R.id.tv_switch_accout, R.id.tv_delete_accout, R.id.fl_reset_guide, R.id.tv_protocol_privacy, R.id.tv_protocol_user})
    public void onViewClick (View view) {
        switch (view.getId ()) {
            case R.id.siv_exit:
                finish ();
                break;
            case R.id.fl_reset_guide:
                // Writing false under "guide_help" is the whole reset; the result dialog only
                // confirms the write.
                SharedPrefs.putBoolean ("guide_help", false);
                new NormalResultTipDialog (this).showMessage (getString (R.string.reset_guide_success));
                break;
            case R.id.tv_protocol_user:
                // Each link opens in whichever app handles ACTION_VIEW for the URL; startActivity
                // throws ActivityNotFoundException if none can.
                Intent intent = new Intent ();
                intent.setAction (Intent.ACTION_VIEW);
                intent.setData (Uri.parse ("https://www.vendor-global.example/index.php/user-agreement/"));
                startActivity (intent);
                break;
            case R.id.tv_protocol_privacy:
                intent = new Intent ();
                intent.setAction (Intent.ACTION_VIEW);
                intent.setData (Uri.parse ("https://www.vendor.example/index.php/privacy-policy/"));
                startActivity (intent);
                break;
            case R.id.tv_approve:
                intent = new Intent ();
                intent.setAction (Intent.ACTION_VIEW);
                intent.setData (Uri.parse ("https://uas.caac.gov.cn/login"));
                startActivity (intent);
                break;
            case R.id.tv_switch_accout:
                // logOut runs only after the user confirms. The result code is set before finish
                // so that the caller receives it.
                new NormalSelectTipDialog (this).showMessageWithCallback (getString (R.string.leancloud_sign_out_sure), new OnClickCallback () {
                    @Override
                    public void onClick () {
                        AVUser.logOut ();
                        setResult (20);
                        finish ();
                    }
                });
                break;
            case R.id.tv_delete_accout:
                new NormalSelectTipDialog (this).showMessageWithCallback (getString (R.string.leancloud_delete_account_sure), new OnClickCallback () {
                    @Override
                    public void onClick () {
                        // AVUser's delete() is the blocking variant, so it runs on
                        // ThreadPools.executor rather than on the main thread.
                        ThreadPools.executor.execute (new Runnable () {
                            @Override
                            public void run () {
                                try {
                                    // A failed delete is shown, and the user stays signed
                                    // in with no result set.
                                    AVUser.getCurrentUser ().delete ();
                                } catch (AVException e) {
                                    e.printStackTrace ();
                                    showToast (e.getMessage ());
                                    return;
                                }
                                // Logging out only after a successful delete keeps the local
                                // session until the server account is gone.
                                AVUser.logOut ();
                                setResult (20);
                                finish ();
                            }
                        });
                    }
                });
                break;
        }
    }
}
