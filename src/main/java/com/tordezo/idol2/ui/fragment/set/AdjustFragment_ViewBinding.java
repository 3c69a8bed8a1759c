/*
 * Wires AdjustFragment's two fields and six click targets by resource id. Every button forwards to
 * the single onViewClick through a debouncing listener, and unbind detaches the listeners and
 * nulls every reference so the views can be released.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.idol2.R;

public class AdjustFragment_ViewBinding implements Unbinder {
    private AdjustFragment target;

    /**
     * The button views are kept only so unbind can remove their listeners later.
     */
    private View rollButton;
    private View motorCaliButton;
    private View imuCaliButton;
    private View horButton;
    private View sixButton;
    private View magButton;

    public AdjustFragment_ViewBinding(final AdjustFragment target, View source) {
        this.target = target;

        target.mIdolProgressView = Utils.findRequiredViewAsType(source, R.id.idol_progress, "field 'mIdolProgressView'", IdolProgressView.class);
        target.mFlRoll = Utils.findRequiredViewAsType(source, R.id.fl_roll, "field 'mFlRoll'", FrameLayout.class);

        View view;
        // findRequiredView throws if the layout lacks this id, so all six buttons must exist even
        // when the fragment later hides the roll row.
        view = Utils.findRequiredView(source, R.id.btn_adjust_mag, "method 'onViewClick'");
        magButton = view;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the
        // main thread, so a double tap sends one message id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_adjust_six, "method 'onViewClick'");
        sixButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_adjust_hor, "method 'onViewClick'");
        horButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cloud_imu_cali, "method 'onViewClick'");
        imuCaliButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cloud_motor_cali, "method 'onViewClick'");
        motorCaliButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cloud_roll, "method 'onViewClick'");
        rollButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AdjustFragment target = this.target;
        // Unbinding works once. The target is nulled before fields are cleared, so a repeat call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIdolProgressView = null;
        target.mFlRoll = null;

        // Clearing each listener drops the anonymous class's reference to the target fragment.
        magButton.setOnClickListener(null);
        magButton = null;
        sixButton.setOnClickListener(null);
        sixButton = null;
        horButton.setOnClickListener(null);
        horButton = null;
        imuCaliButton.setOnClickListener(null);
        imuCaliButton = null;
        motorCaliButton.setOnClickListener(null);
        motorCaliButton = null;
        rollButton.setOnClickListener(null);
        rollButton = null;
    }
}
