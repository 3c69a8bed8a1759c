/*
 * Shows a cancelable tip dialog with a message, a check box and cancel and confirm buttons.
 * showMessage displays the dialog and stores the confirm callback. Confirm runs that callback,
 * dismisses the dialog and, if the box is ticked, saves the "light_limit" flag in SharedPrefs.
 * Cancel only dismisses.
 */
package com.tordezo.idol2.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;

public class AircraftLightLimitTipDialog extends BaseDialog {
    /**
     * Replaced on every showMessage call and run only by the confirm button; it may be null.
     */
    private OnClickCallback confirmListener;
    @BindView(R.id.check_box)
    CheckBox mCheckBox;
    @BindView(R.id.tv_dialog_message)
    TextView mTvDialogMessage;

    public AircraftLightLimitTipDialog(Context context) {
        super(context);
        // mContext is stored before onCreate runs because getView and getSize both read it to
        // inflate the layout and resolve dimensions.
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(this.mContext).inflate(R.layout.dialog_light_limit_tip, null);
    }

    @Override
    protected Size getSize() {
        // Width and height come from dimension resources converted to pixels, so the dialog keeps
        // the same density-independent size on every screen.
        return new Size(this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_300), this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_220));
    }

    public void showMessage(String message, OnClickCallback confirmListener) {
        show();
        this.mTvDialogMessage.setText(message);
        // A later showMessage replaces both the text and the callback, so only the most recent
        // caller's confirm action runs.
        this.confirmListener = confirmListener;
    }

    @OnClick({R.id.btn_dialog_cancel, R.id.btn_dialog_confirm})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_dialog_cancel) {
            dismiss();
        } else if (id == R.id.btn_dialog_confirm) {
            // A null callback is allowed; confirm then only dismisses the dialog and checks the
            // box.
            if (this.confirmListener != null) {
                this.confirmListener.onClick();
            }
            dismiss();
            // Remember that the tip should not be shown again
            if (this.mCheckBox.isChecked()) {
                // The flag is written only on confirm with the box ticked; a cancel leaves
                // SharedPrefs unchanged even if the box is ticked.
                SharedPrefs.putBoolean("light_limit", true);
            }
        }
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }
}
