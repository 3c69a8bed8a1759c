/*
 * Assigns the icon and title views of a UserFrameLayout from a source view by id, and clears them
 * again in unbind. Construction throws if either view is missing or not of the expected type.
 * Calling unbind a second time throws IllegalStateException, because the target reference was
 * already cleared.
 */
package com.tordezo.idol.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class UserFrameLayout_ViewBinding implements Unbinder {

    private UserFrameLayout target;

    public UserFrameLayout_ViewBinding(UserFrameLayout target, View source) {
        this.target = target;

        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        UserFrameLayout target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvIcon = null;
        target.mTvTitle = null;
    }
}
