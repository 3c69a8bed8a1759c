/*
 * Binds the light-limit tip dialog's message text, check box and two buttons. The text view and
 * check box go into the dialog's fields. The cancel and confirm buttons are not stored in fields;
 * they only forward debounced clicks to the shared target.onViewClick, which tells them apart by
 * id. unbind clears all of this once and throws on a second call.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class AircraftLightLimitTipDialog_ViewBinding implements Unbinder {
    private AircraftLightLimitTipDialog target;
    private View cancelView;
    private View confirmView;

    public AircraftLightLimitTipDialog_ViewBinding(final AircraftLightLimitTipDialog target, View source) {
        this.target = target;
        // findRequiredViewAsType finds the view and checks its type in one step, and throws if the
        // id is missing or the widget type differs.
        target.mTvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tv_dialog_message, "field 'mTvDialogMessage'", TextView.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'mCheckBox'", CheckBox.class);
        // The buttons have no fields in the dialog, so this class keeps them itself in order to
        // detach their listeners later.
        View cancelView = Utils.findRequiredView(source, R.id.btn_dialog_cancel, "method 'onViewClick'");
        this.cancelView = cancelView;
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        View confirmView = Utils.findRequiredView(source, R.id.btn_dialog_confirm, "method 'onViewClick'");
        this.confirmView = confirmView;
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AircraftLightLimitTipDialog target = this.target;
        // target is nulled on the first unbind, so a second call throws here instead of detaching
        // listeners twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTvDialogMessage = null;
        target.mCheckBox = null;
        // Listeners are cleared through the stored views because the dialog never held references
        // to the buttons.
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
        this.confirmView.setOnClickListener(null);
        this.confirmView = null;
    }
}
