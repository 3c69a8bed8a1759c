/*
 * Connects PanoSelectDialog to its inflated layout. The constructor fills the dialog's three view
 * fields and routes both button clicks to onViewClick. unbind later clears each of those
 * references and listeners.
 */
package com.tordezo.apublic.ui.dialog;

import com.tordezo.apublic.R;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class PanoSelectDialog_ViewBinding implements Unbinder {
    private PanoSelectDialog target;

    /**
     * Kept so that unbind can remove the listeners set here.
     */
    private View cancelButton;
    private View confirmButton;

    public PanoSelectDialog_ViewBinding(final PanoSelectDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent from source or has the wrong type, so the layout
        // must contain every one of these views.
        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.view_group, "field 'mRadioGroup'", RadioGroup.class);
        target.mRadioGroupSky = Utils.findRequiredViewAsType(source, R.id.view_group_sky, "field 'mRadioGroupSky'", RadioGroup.class);
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_dialog_cancel, "method 'onViewClick'");
        cancelButton = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so one quick double tap cannot confirm twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dialog_confirm, "method 'onViewClick'");
        confirmButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PanoSelectDialog target = this.target;
        // A second call throws rather than clearing the bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRadioGroup = null;
        target.mRadioGroupSky = null;
        target.mTvTip = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
        confirmButton.setOnClickListener(null);
        confirmButton = null;
    }
}
