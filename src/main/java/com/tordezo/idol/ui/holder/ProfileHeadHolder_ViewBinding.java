/*
 * Connects a ProfileHeadHolder to its layout for ButterKnife. The constructor looks up each
 * required view by id, assigns it to the holder's fields and routes clicks on five views to
 * onViewClick; unbind reverses that. The five clickable views are kept in fields here so unbind
 * can clear their listeners. Construction throws if a required view is missing or has the wrong
 * type, and unbind throws if it is called twice.
 */
package com.tordezo.idol.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class ProfileHeadHolder_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private ProfileHeadHolder target;

    private View nameView;
    private View editProfileView;
    private View followView;
    private View followeeView;
    private View followerView;

    public ProfileHeadHolder_ViewBinding(final ProfileHeadHolder target, View source) {
        this.target = target;

        // The description string names the field and the method, and appears in the exception
        // ButterKnife throws if tv_name is missing from the layout.
        View view = Utils.findRequiredView(source, R.id.tv_name, "field 'mTvName' and method 'onViewClick'");
        target.mTvName = Utils.castView(view, R.id.tv_name, "field 'mTvName'", TextView.class);
        nameView = view;
        // DebouncingOnClickListener drops a click that follows another too quickly, so two taps in
        // fast succession reach onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mTvDescription'", TextView.class);
        target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
        target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", ImageView.class);
        target.mFlHead = Utils.findRequiredViewAsType(source, R.id.fl_head, "field 'mFlHead'", FrameLayout.class);
        target.mTvFollower = Utils.findRequiredViewAsType(source, R.id.tv_follower, "field 'mTvFollower'", TextView.class);
        target.mTvFollowee = Utils.findRequiredViewAsType(source, R.id.tv_followee, "field 'mTvFollowee'", TextView.class);

        // Same pattern as the name view: one lookup both fills the field and receives the click
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_edit_profile, "field 'mBtnEditProfile' and method 'onViewClick'");
        target.mBtnEditProfile = Utils.castView(view, R.id.tv_edit_profile, "field 'mBtnEditProfile'", TextView.class);
        editProfileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        target.mLlEditProfile = Utils.findRequiredViewAsType(source, R.id.ll_edit_profile, "field 'mLlEditProfile'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.btn_follow, "field 'mBtnFollow' and method 'onViewClick'");
        target.mBtnFollow = Utils.castView(view, R.id.btn_follow, "field 'mBtnFollow'", Button.class);
        followView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        // These two views are bound only for clicks; the holder has no fields for them, so only
        // the method appears in the description.
        view = Utils.findRequiredView(source, R.id.ll_foloweree, "method 'onViewClick'");
        followeeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_folowers, "method 'onViewClick'");
        followerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

    }

    @Override
    public void unbind() {
        // Copies the target into a local before clearing the field, so a second call reaches the
        // check below and throws.
        ProfileHeadHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the holder's fields lets the views be released along with the binding.
        target.mTvName = null;
        target.mTvDescription = null;
        target.mTvLocation = null;
        target.mIvHead = null;
        target.mFlHead = null;
        target.mTvFollower = null;
        target.mTvFollowee = null;
        target.mBtnEditProfile = null;
        target.mLlEditProfile = null;
        target.mBtnFollow = null;

        // Removing the listeners drops the references from the views back to the holder through
        // the anonymous listeners.
        nameView.setOnClickListener(null);
        nameView = null;
        editProfileView.setOnClickListener(null);
        editProfileView = null;
        followView.setOnClickListener(null);
        followView = null;
        followeeView.setOnClickListener(null);
        followeeView = null;
        followerView.setOnClickListener(null);
        followerView = null;
    }
}
