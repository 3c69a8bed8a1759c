/*
 * Shows a cancelable tip dialog with an optional title, a message, an icon and two labelled
 * buttons. The three show methods feed into each other: showWithConfirm supplies the confirm
 * label, showWithCancel supplies the cancel label and a null cancel callback, and showFull shows
 * the dialog, fills every view and stores both callbacks. The buttons run their stored callback,
 * if any, and then dismiss. setMessage lets a caller change the text while the dialog is open.
 */
package com.tordezo.idol2.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol2.R;

public class AircraftNormalTipDialog extends BaseDialog {
    /**
     * Both callbacks are replaced on each showFull call; the two shortcut show methods always pass
     * null for the cancel one.
     */
    private OnClickCallback confirmListener;
    private OnClickCallback cancelListener;
    @BindView(R.id.btn_dialog_cancel)
    Button mBtnCancel;
    @BindView(R.id.btn_dialog_confirm)
    Button mBtnConfirm;
    @BindView(R.id.iv_dialog_icon)
    ImageView mIvDialogIcon;
    @BindView(R.id.tv_dialog_message)
    TextView mTvDialogMessage;
    @BindView(R.id.tv_dialog_title)
    TextView mTvDialogTitle;

    public AircraftNormalTipDialog(Context context) {
        super(context);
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
        return LayoutInflater.from(this.mContext).inflate(R.layout.dialog_aircraft_normal_tip, null);
    }

    @Override
    protected Size getSize() {
        return new Size(this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_300), this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_210));
    }

    public void showWithConfirm(String title, String message, int iconResId, OnClickCallback confirmCallback) {
        // Example: showWithConfirm("T", "M", icon, cb) becomes showFull("T", "M", icon, the cancel
        // string, null, the confirm string, cb).
        showWithCancel(title, message, iconResId, getContext().getString(R.string.confirm), confirmCallback);
    }

    public void showWithCancel(String title, String message, int iconResId, String confirmText, OnClickCallback confirmListener) {
        // Passing null as the cancel callback means the cancel button only dismisses the dialog.
        showFull(title, message, iconResId, getContext().getString(R.string.cancel), null, confirmText, confirmListener);
    }

    public void showFull(String title, String message, int iconResId, String cancelText, OnClickCallback cancelListener, String confirmText, OnClickCallback confirmListener) {
        show();
        // A null title hides the title view, while any non-null title, even an empty one, makes it
        // visible again. This matters because the dialog instance can be reused between shows.
        if (title == null) {
            this.mTvDialogTitle.setVisibility(8);
        } else {
            this.mTvDialogTitle.setVisibility(View.VISIBLE);
            this.mTvDialogTitle.setText(title);
        }
        this.mTvDialogMessage.setText(message);
        this.mIvDialogIcon.setImageResource(iconResId);
        // Button labels are set on every show, so text from an earlier call does not carry over.
        this.mBtnCancel.setText(cancelText);
        this.mBtnConfirm.setText(confirmText);
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
    }

    @OnClick({R.id.btn_dialog_confirm, R.id.btn_dialog_cancel})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_dialog_cancel) {
            if (this.cancelListener != null) {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                this.cancelListener.onClick();
            }
            dismiss();
        } else if (id == R.id.btn_dialog_confirm) {
            if (this.confirmListener != null) {
                this.confirmListener.onClick();
            }
            dismiss();
        }
    }

    public void setMessage(String message) {
        // A null message is ignored, so the current text stays instead of being cleared.
        if (message != null) {
            this.mTvDialogMessage.setText(message);
        }
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }
}
