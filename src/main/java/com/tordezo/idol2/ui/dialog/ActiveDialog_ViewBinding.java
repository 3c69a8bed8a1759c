/*
 * Writes the looked-up views into the dialog's own fields, and keeps the confirm button again in
 * confirmView so unbind can still remove its listener after nulling the dialog's field.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

/**
 * Binds the message text and the confirm button of ActiveDialog.
 */
public class ActiveDialog_ViewBinding implements Unbinder {
    private ActiveDialog target;
    private View confirmView;

    public ActiveDialog_ViewBinding(final ActiveDialog target, View source) {
        this.target = target;
        target.mTvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tv_dialog_message, "field 'mTvDialogMessage'", TextView.class);
        // One view serves as both the field and the click source, so it is looked up once with a
        // description naming both.
        View confirmView = Utils.findRequiredView(source, R.id.btn_dialog_confirm, "field 'mBtnDialogConfirm' and method 'onViewClick'");
        target.mBtnDialogConfirm = confirmView;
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
        // The local copy lets the binding null its own reference first and still clear the
        // dialog's fields.
        ActiveDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // After this the dialog's show and showActiveSuccess would fail on these null fields, so
        // unbind must come after the dialog's last use.
        target.mTvDialogMessage = null;
        target.mBtnDialogConfirm = null;
        this.confirmView.setOnClickListener(null);
        this.confirmView = null;
    }
}
