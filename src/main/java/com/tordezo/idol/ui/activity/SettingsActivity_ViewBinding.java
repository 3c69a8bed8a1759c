/*
 * Binds SettingsActivity to its layout by assigning the version and approval TextViews and
 * attaching click listeners to seven views that forward to onViewClick. Each clicked view is kept
 * so unbind can detach it. The approval view serves as both a field and a click target, so it is
 * looked up once and then cast. unbind clears every field and listener and throws if called twice.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between the constructor and unbind; unbind uses null as the already-cleared mark.
     */
    private SettingsActivity target;

    /**
     * Each view field holds one click target only so unbind can remove its listener and drop the
     * reference.
     */
    private View viewTvApprove;

    private View viewSivExit;

    private View viewTvSwitchAccout;

    private View viewTvDeleteAccout;

    private View viewFlResetGuide;

    private View viewTvProtocolPrivacy;

    private View viewTvProtocolUser;

    public SettingsActivity_ViewBinding (SettingsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with the quoted description if tv_version is missing or is
        // not a TextView, so a layout mismatch fails at bind time rather than on first use.
        target.mTvVersionName = Utils.findRequiredViewAsType (source, R.id.tv_version, "field 'mTvVersionName'", TextView.class);
        // The description names both uses of tv_approve, so a lookup error reports the field and
        // the method together.
        view = Utils.findRequiredView (source, R.id.tv_approve, "field 'mTvApprove' and method 'onViewClick'");
        // castView checks the view already found against TextView, which avoids a second lookup by
        // the same id.
        target.mTvApprove = Utils.castView (view, R.id.tv_approve, "field 'mTvApprove'", TextView.class);
        viewTvApprove = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives while a previous
        // click is still being processed, which limits repeated dialogs from fast taps.
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                // All seven listeners call the same onViewClick, which tells the views apart by
                // id. Adding a clickable view needs both a listener here and a case there.
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.siv_exit, "method 'onViewClick'");
        viewSivExit = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.tv_switch_accout, "method 'onViewClick'");
        viewTvSwitchAccout = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.tv_delete_accout, "method 'onViewClick'");
        viewTvDeleteAccout = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.fl_reset_guide, "method 'onViewClick'");
        viewFlResetGuide = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.tv_protocol_privacy, "method 'onViewClick'");
        viewTvProtocolPrivacy = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.tv_protocol_user, "method 'onViewClick'");
        viewTvProtocolUser = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
    }

    @Override
    public void unbind () {
        SettingsActivity target = this.target;
        // Fails fast on a second call instead of calling setOnClickListener on view fields that
        // are already null.
        if (target == null)
            throw new IllegalStateException ("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields and every listener breaks the references between the view
        // tree, the activity and this binding.
        target.mTvVersionName = null;
        target.mTvApprove = null;

        viewTvApprove.setOnClickListener (null);
        viewTvApprove = null;
        viewSivExit.setOnClickListener (null);
        viewSivExit = null;
        viewTvSwitchAccout.setOnClickListener (null);
        viewTvSwitchAccout = null;
        viewTvDeleteAccout.setOnClickListener (null);
        viewTvDeleteAccout = null;
        viewFlResetGuide.setOnClickListener (null);
        viewFlResetGuide = null;
        viewTvProtocolPrivacy.setOnClickListener (null);
        viewTvProtocolPrivacy = null;
        viewTvProtocolUser.setOnClickListener (null);
        viewTvProtocolUser = null;
    }
}
