package com.tordezo.apublic.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordezo.apublic.R;

/**
 * Tells the user a result: a message and one confirm button that closes the dialog. The same
 * instance can be shown again with another message.
 */
public class NormalResultTipDialog extends BaseDialog {
    private TextView mTvMessage;

    public NormalResultTipDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_aircraft_normal_tip, null);
        view.findViewById(R.id.iv_dialog_icon).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
        view.findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
        mTvMessage = view.findViewById(R.id.tv_dialog_message);
        Button confirm = view.findViewById(R.id.btn_dialog_confirm);
        confirm.setText(mContext.getString(R.string.confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * true: back and touches outside do not close the dialog, only its button does.
     */
    public NormalResultTipDialog setPreventBack(boolean preventBack) {
        setCancelable(!preventBack);
        setCanceledOnTouchOutside(!preventBack);
        return this;
    }

    public void showMessage(String msg) {
        showMessageWithListener(msg, null);
    }

    /**
     * The listener runs when this showing closes; a later showMessage replaces it.
     */
    public void showMessageWithListener(String msg, DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
        // The first show creates the view, so the message is set after it.
        show();
        mTvMessage.setText(msg);
    }

    /**
     * Changes the text of the dialog being shown.
     */
    public void setMessage(String msg) {
        mTvMessage.setText(msg);
    }
}
