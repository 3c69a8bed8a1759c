package com.tordezo.idol2.ui.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.idol2.R;
import com.tordezo.idol2.control.RemoteController;

/**
 * Calibration progress shown while the aircraft calibrates; ControlActivity dismisses it when the
 * aircraft reports the calibration ended. kind is 0 horizontal, 1 magnetometer, 2 six-face. Only
 * the six-face calibration has a confirm button: the user puts the aircraft on the pictured face
 * and confirms, which toggles stateA bit 1 (the six-face bit), and the button stays disabled until
 * the aircraft asks for the next face.
 */
public class AdjustTipDialog extends BaseDialog {
    @BindView(R.id.tv_dialog_message)
    TextView mTvDialogMessage;
    @BindView(R.id.iv_adjust)
    ImageView mIvAdjust;
    @BindView(R.id.btn_dialog_confirm)
    View mBtnDialogConfirm;

    public AdjustTipDialog(Context context) {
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
        return LayoutInflater.from(this.mContext).inflate(R.layout.dialog_adjust_tip, null);
    }

    @Override
    protected Size getSize() {
        return new Size(this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_300), this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_250));
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

    /**
     * show() comes first, because the first show runs onCreate, which binds the views.
     */
    public void showTip(String message, int drawable, boolean animated, int kind) {
        show();
        this.mTvDialogMessage.setText(message);
        if (animated) {
            setIconFromResource(drawable);
        } else {
            setImage(drawable);
        }
        this.mBtnDialogConfirm.setVisibility(kind == 2 ? View.VISIBLE : View.GONE);
        enableConfirm();
    }

    public void setImage(int drawable) {
        this.mIvAdjust.setImageResource(drawable);
    }

    /**
     * For animation-list drawables, which are started here. 0 clears the picture.
     */
    public void setIconFromResource(int drawable) {
        this.mIvAdjust.setImageResource(drawable);
        Drawable icon = this.mIvAdjust.getDrawable();
        if (icon instanceof AnimationDrawable) {
            ((AnimationDrawable) icon).start();
        }
    }

    public void enableConfirm() {
        this.mBtnDialogConfirm.setEnabled(true);
    }

    @OnClick(R.id.btn_dialog_confirm)
    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_dialog_confirm) {
            RemoteController controller = RemoteController.getInstance();
            controller.stateA = controller.toggleBit(controller.stateA, 1);
            view.setEnabled(false);
        }
    }
}
