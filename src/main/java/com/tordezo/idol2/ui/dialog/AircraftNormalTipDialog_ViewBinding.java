/*
 * Binds the normal tip dialog's icon, title, message and both buttons to AircraftNormalTipDialog
 * fields. The confirm and cancel buttons are also stored here, and each forwards debounced clicks
 * to target.onViewClick, which tells them apart by id. unbind nulls every field, detaches both
 * click listeners and throws IllegalStateException if it is called a second time.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class AircraftNormalTipDialog_ViewBinding implements Unbinder {
    private AircraftNormalTipDialog target;
    private View confirmView;
    private View cancelView;

    public AircraftNormalTipDialog_ViewBinding(final AircraftNormalTipDialog target, View source) {
        this.target = target;
        target.mIvDialogIcon = Utils.findRequiredViewAsType(source, R.id.iv_dialog_icon, "field 'mIvDialogIcon'", ImageView.class);
        target.mTvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'mTvDialogTitle'", TextView.class);
        target.mTvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tv_dialog_message, "field 'mTvDialogMessage'", TextView.class);
        // This one lookup serves both the mBtnConfirm field and the click method, which is why the
        // description string names both.
        View confirmView = Utils.findRequiredView(source, R.id.btn_dialog_confirm, "field 'mBtnConfirm' and method 'onViewClick'");
        // castView requires a Button, since showFull calls setText on this field.
        target.mBtnConfirm = Utils.castView(confirmView, R.id.btn_dialog_confirm, "field 'mBtnConfirm'", Button.class);
        this.confirmView = confirmView;
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        View cancelView = Utils.findRequiredView(source, R.id.btn_dialog_cancel, "field 'mBtnCancel' and method 'onViewClick'");
        target.mBtnCancel = Utils.castView(cancelView, R.id.btn_dialog_cancel, "field 'mBtnCancel'", Button.class);
        this.cancelView = cancelView;
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AircraftNormalTipDialog target = this.target;
        // target is cleared on the first call, so a repeated unbind fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // All five dialog fields are nulled, while the buttons' listeners are removed through the
        // views kept in this class.
        target.mIvDialogIcon = null;
        target.mTvDialogTitle = null;
        target.mTvDialogMessage = null;
        target.mBtnConfirm = null;
        target.mBtnCancel = null;
        this.confirmView.setOnClickListener(null);
        this.confirmView = null;
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
    }
}
