/*
 * Fills the three view fields of a RockerFragment from its inflated layout and nulls them again in
 * unbind; no click listeners are bound. A missing or mistyped view makes the constructor throw.
 * Calling unbind a second time throws, because the first call already cleared target.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class RockerFragment_ViewBinding implements Unbinder {
    private RockerFragment target;

    public RockerFragment_ViewBinding(RockerFragment target, View source) {
        this.target = target;

        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
        target.mRadioGroupSpeed = Utils.findRequiredViewAsType(source, R.id.radio_group_speed, "field 'mRadioGroupSpeed'", RadioGroup.class);
        target.mIvRocker = Utils.findRequiredViewAsType(source, R.id.iv_rocker, "field 'mIvRocker'", ImageView.class);
    }

    @Override
    public void unbind() {
        RockerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRadioGroup = null;
        target.mRadioGroupSpeed = null;
        target.mIvRocker = null;
    }
}
