/*
 * Wires FollowerActivity to its layout: it looks up each required view by id, stores it in the
 * activity's fields, and sends clicks on the exit view to onViewClick. unbind reverses this so the
 * activity no longer holds the views.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;
import com.shizhefei.view.indicator.FixedIndicatorView;

public class FollowerActivity_ViewBinding implements Unbinder {

    private FollowerActivity mTarget;

    private View mExitView;

    /**
     * findRequired* throws if an id is missing from source or has the wrong type, naming the field
     * or method in the message. The target's fields are assigned directly, so they cannot be
     * private.
     */
    public FollowerActivity_ViewBinding(final FollowerActivity target, View source) {
        mTarget = target;

        target.mFixedIndicator = Utils.findRequiredViewAsType(source, R.id.fixed_indicator, "field 'mFixedIndicator'", FixedIndicatorView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvName'", TextView.class);

        mExitView = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
        // DebouncingOnClickListener drops repeated clicks that arrive together, so finish() is not
        // run twice for one tap.
        mExitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        FollowerActivity target = mTarget;
        // Clearing mTarget first makes a second unbind throw instead of quietly running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        mTarget = null;

        target.mFixedIndicator = null;
        target.mViewPager = null;
        target.mTvName = null;

        mExitView.setOnClickListener(null);
        mExitView = null;
    }
}
