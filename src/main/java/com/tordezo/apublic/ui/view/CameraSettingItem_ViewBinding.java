/*
 * Assigns the three CameraSettingItem view fields from views found by id under the source view,
 * and unbind clears them again.
 */
package com.tordezo.apublic.ui.view;

import android.view.View;
import android.widget.TextView;

import com.tordezo.apublic.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CameraSettingItem_ViewBinding implements Unbinder {
    private CameraSettingItem target;

    public CameraSettingItem_ViewBinding(CameraSettingItem target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent under source or the view is not of the
        // given type; the quoted field name goes into that error.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'mTvValue'", TextView.class);
        target.mLineView = Utils.findRequiredView(source, R.id.line_view, "field 'mLineView'");
    }

    @Override
    public void unbind() {
        CameraSettingItem target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvValue = null;
        target.mLineView = null;
    }
}
