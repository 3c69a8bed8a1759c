/*
 * Asks the user to confirm a registration step through a checkbox and one button. While the box is
 * unchecked, the button shows a start label and opens an external web page. Once the box is
 * checked, the label switches and a tap records the approval in shared preferences under
 * "user_approve" and closes the dialog. Only a true value is ever written here.
 */
package com.tordezo.idol.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol.R;

public class UserApproveDialog extends BaseDialog {
    @BindView(R.id.cb_approve)
    CheckBox mCheckBox;
    @BindView(R.id.btn_approve)
    Button mButton;

    public UserApproveDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCheckBox must already be bound when super.onCreate returns; otherwise this call throws
        // a NullPointerException.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box shows the complete label and an unchecked box the start label,
                // updated on each toggle.
                mButton.setText(isChecked? getContext().getString(R.string.complete): getContext().getString(R.string.user_approve_start));
            }
        });
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_user_approve, null);
    }

    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_240),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_250));
    }

    @OnClick(R.id.btn_approve)
    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_approve) {
            if(mCheckBox.isChecked()){
                // Approval is stored only on this path; unchecking the box later writes nothing.
                SharedPrefs.putBoolean("user_approve",true);
                dismiss();
            }else{
                // With the box unchecked the dialog stays open, so the user can come back and
                // check it.
                Intent intt = new Intent();
                intt.setAction(Intent.ACTION_VIEW);
                intt.setData(Uri.parse("https://uas.caac.gov.cn/login"));
                getContext().startActivity(intt);
            }
        }
    }

    @Override
    protected boolean useImmersiveMode() {
        return false;
    }
}
