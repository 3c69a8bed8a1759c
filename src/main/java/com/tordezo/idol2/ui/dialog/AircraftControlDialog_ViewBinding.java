/*
 * Binds the dialog's eight mode check boxes and its exit view to an AircraftControlDialog. Each
 * check box is stored in a field of the target, and every check change is forwarded to
 * target.onViewChecked. The exit view has no field; its debounced clicks go to target.onViewClick.
 * The constructor does every lookup at once, and unbind reverses them exactly once.
 */
package com.tordezo.idol2.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class AircraftControlDialog_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can clear the dialog's fields; setting it to null marks the bindings as
     * cleared and makes a second unbind throw.
     */
    private AircraftControlDialog target;
    /**
     * The bound views are held here as well as in the target's fields, so unbind can detach their
     * listeners after those fields are nulled.
     */
    private View rotateView;
    private View roundView;
    private View farView;
    private View upView;
    private View followView;
    private View handView;
    private View headView;
    private View panoView;
    private View exitView;

    public AircraftControlDialog_ViewBinding(final AircraftControlDialog target, View source) {
        this.target = target;
        // findRequiredView throws if source has no view with this id. The description string only
        // names the field and method in that error message.
        View rotateView = Utils.findRequiredView(source, R.id.cb_rotate, "field 'mCbRotate' and method 'onViewChecked'");
        // castView fails unless the found view is a CheckBox, so a layout change to another widget
        // type surfaces here rather than at first use.
        target.mCbRotate = Utils.castView(rotateView, R.id.cb_rotate, "field 'mCbRotate'", CheckBox.class);
        this.rotateView = rotateView;
        ((CompoundButton) rotateView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All eight listeners call the same method and pass the button itself, so
                // onViewChecked has to tell the modes apart by the view's id.
                target.onViewChecked(buttonView, isChecked);
            }
        });
        View roundView = Utils.findRequiredView(source, R.id.cb_round, "field 'mCbRound' and method 'onViewChecked'");
        target.mCbRound = Utils.castView(roundView, R.id.cb_round, "field 'mCbRound'", CheckBox.class);
        this.roundView = roundView;
        ((CompoundButton) roundView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onViewChecked(buttonView, isChecked);
            }
        });
        View farView = Utils.findRequiredView(source, R.id.cb_far, "field 'mCbFar' and method 'onViewChecked'");
        target.mCbFar = Utils.castView(farView, R.id.cb_far, "field 'mCbFar'", CheckBox.class);
        this.farView = farView;
        ((CompoundButton) farView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onViewChecked(buttonView, isChecked);
            }
        });
        View upView = Utils.findRequiredView(source, R.id.cb_up, "field 'mCbUp' and method 'onViewChecked'");
        target.mCbUp = Utils.castView(upView, R.id.cb_up, "field 'mCbUp'", CheckBox.class);
        this.upView = upView;
        ((CompoundButton) upView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onViewChecked(buttonView, isChecked);
            }
        });
        View followView = Utils.findRequiredView(source, R.id.cb_follow, "field 'mCbFollow' and method 'onViewChecked'");
        target.mCbFollow = Utils.castView(followView, R.id.cb_follow, "field 'mCbFollow'", CheckBox.class);
        this.followView = followView;
        ((CompoundButton) followView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onViewChecked(buttonView, isChecked);
            }
        });
        View handView = Utils.findRequiredView(source, R.id.cb_hand, "field 'mCbHand' and method 'onViewChecked'");
        target.mCbHand = Utils.castView(handView, R.id.cb_hand, "field 'mCbHand'", CheckBox.class);
        this.handView = handView;
        ((CompoundButton) handView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onViewChecked(buttonView, isChecked);
            }
        });
        View headView = Utils.findRequiredView(source, R.id.cb_head, "field 'mCbHead' and method 'onViewChecked'");
        target.mCbHead = Utils.castView(headView, R.id.cb_head, "field 'mCbHead'", CheckBox.class);
        this.headView = headView;
        ((CompoundButton) headView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onViewChecked(buttonView, isChecked);
            }
        });
        View panoView = Utils.findRequiredView(source, R.id.cb_pano, "field 'mCbPano' and method 'onViewChecked'");
        target.mCbPano = Utils.castView(panoView, R.id.cb_pano, "field 'mCbPano'", CheckBox.class);
        this.panoView = panoView;
        ((CompoundButton) panoView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onViewChecked(buttonView, isChecked);
            }
        });
        // Only a click method is bound for the exit view, so unlike the check boxes it is never
        // assigned to a field of the dialog.
        View exitView = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
        this.exitView = exitView;
        // The debouncing listener ignores further clicks that arrive before its reset runs, so a
        // quick double tap reaches onViewClick only once.
        exitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AircraftControlDialog target = this.target;
        // Guards against a second unbind: the target reference is cleared below, so any repeat
        // call lands here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The field is nulled before the views are touched, so even an exception further down
        // leaves the binding marked as cleared.
        this.target = null;
        // Nulling the dialog's fields drops its references to the layout's views once the dialog
        // no longer needs them.
        target.mCbRotate = null;
        target.mCbRound = null;
        target.mCbFar = null;
        target.mCbUp = null;
        target.mCbFollow = null;
        target.mCbHand = null;
        target.mCbHead = null;
        target.mCbPano = null;
        ((CompoundButton) this.rotateView).setOnCheckedChangeListener(null);
        // Each listener is removed through the view kept in this class, since the target's
        // matching field was nulled just above.
        this.rotateView = null;
        ((CompoundButton) this.roundView).setOnCheckedChangeListener(null);
        this.roundView = null;
        ((CompoundButton) this.farView).setOnCheckedChangeListener(null);
        this.farView = null;
        ((CompoundButton) this.upView).setOnCheckedChangeListener(null);
        this.upView = null;
        ((CompoundButton) this.followView).setOnCheckedChangeListener(null);
        this.followView = null;
        ((CompoundButton) this.handView).setOnCheckedChangeListener(null);
        this.handView = null;
        ((CompoundButton) this.headView).setOnCheckedChangeListener(null);
        this.headView = null;
        ((CompoundButton) this.panoView).setOnCheckedChangeListener(null);
        this.panoView = null;
        // The exit view only has a click listener to remove, because no check-change listener was
        // ever set on it.
        this.exitView.setOnClickListener(null);
        this.exitView = null;
    }
}
