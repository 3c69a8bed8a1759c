package com.tordezo.apublic.ui.dialog;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordezo.apublic.R;
import com.tordezo.apublic.utils.OnClickCallback;

/**
 * Asks the user to confirm: a message with cancel and confirm. The callback runs on confirm only;
 * either button closes the dialog.
 */
public class NormalSelectTipDialog extends BaseDialog {
    private TextView mTvMessage;
    private OnClickCallback confirmCallback;

    public NormalSelectTipDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_aircraft_normal_tip, null);
        view.findViewById(R.id.iv_dialog_icon).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
        mTvMessage = view.findViewById(R.id.tv_dialog_message);
        Button cancel = view.findViewById(R.id.btn_dialog_cancel);
        cancel.setText(mContext.getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = view.findViewById(R.id.btn_dialog_confirm);
        confirm.setText(mContext.getString(R.string.confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmCallback != null) {
                    confirmCallback.onClick();
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_300), mContext.getResources().getDimensionPixelSize(R.dimen.dp_210));
    }

    @Override
    protected boolean useImmersiveMode() {
        return ownerHidesNavigation();
    }

    /**
     * true: back and touches outside do not close the dialog, only its buttons do.
     */
    public NormalSelectTipDialog setPreventBack(boolean preventBack) {
        setCancelable(!preventBack);
        setCanceledOnTouchOutside(!preventBack);
        return this;
    }

    public void showMessageWithCallback(String msg, OnClickCallback onConfirm) {
        confirmCallback = onConfirm;
        // The first show creates the view, so the message is set after it.
        show();
        mTvMessage.setText(msg);
    }
}
