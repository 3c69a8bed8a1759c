package com.tordezo.idol2.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.idol2.R;

/**
 * Shown while the aircraft reports that it needs activation (status zoomLevel bit 7). It cannot be
 * closed until showActiveSuccess reveals the confirm button.
 */
public class ActiveDialog extends BaseDialog {
    @BindView(R.id.tv_dialog_message)
    TextView mTvDialogMessage;
    @BindView(R.id.btn_dialog_confirm)
    View mBtnDialogConfirm;

    public ActiveDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(this.mContext).inflate(R.layout.dialog_active, null);
    }

    @Override
    protected Size getSize() {
        return new Size(this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_300), this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_210));
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

    /**
     * The views exist only after the first show() has run onCreate, so they are filled after it.
     */
    @Override
    public void show() {
        super.show();
        this.mTvDialogMessage.setText(this.mContext.getString(R.string.air_active_tip));
        this.mBtnDialogConfirm.setVisibility(View.GONE);
    }

    public void showActiveSuccess() {
        this.mTvDialogMessage.setText(this.mContext.getString(R.string.air_active_success));
        this.mBtnDialogConfirm.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_dialog_confirm)
    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_dialog_confirm) {
            dismiss();
        }
    }
}
