/*
 * Shows a fixed-size immersive confirmation dialog with a slide-to-unlock control and a cancel
 * button. The cancel button, a tap outside and back all just dismiss it. Completing the slide
 * dismisses it and then fires the callback given to showWithCallback. The unlock listener is
 * installed when the window attaches, and it reads the stored callback only at the moment the
 * slide finishes.
 */
package com.tordezo.idol2.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol2.R;
import com.tordezo.idol2.view.SlideLockView;

public class AircraftStopDialog extends BaseDialog {

    private OnClickCallback callback;

    @BindView(R.id.slide_view)
    SlideLockView mSlideLockView;

    public AircraftStopDialog(Context c) {
        super(c);
        mContext = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected View getView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_aircraft_stop, null);
        return root;
    }

    @Override
    protected Size getSize() {
        // Width and height come from dimension resources, resolved to whole pixels for the current
        // screen density.
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_300),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_210));
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

    /**
     * The callback is stored after show(), and it may be null, in which case a completed slide
     * only dismisses.
     */
    public void showWithCallback(OnClickCallback callback) {
        show();
        this.callback = callback;
    }

    @OnClick(R.id.btn_dialog_cancel)
    public void onViewClick(View view){
        if(view.getId() == R.id.btn_dialog_cancel){
            dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener looks up callback when the slide completes, not when it is installed, so
        // the value stored after show() is the one that fires.
        mSlideLockView.setLockListener(new SlideLockView.UnlockListener() {
            @Override
            public void onUnlocked() {
                dismiss();
                if(callback != null){
                    callback.onClick();
                }
            }
        });
    }
}
