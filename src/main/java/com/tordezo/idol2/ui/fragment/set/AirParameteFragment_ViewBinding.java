/*
 * Looks up the four CustomSeekbar fields and the no-fly TextView by resource id and assigns them
 * to the fragment. Any missing id throws at bind time. unbind nulls them all and clears its own
 * target.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;
import com.tordezo.idol2.view.CustomSeekbar;

public class AirParameteFragment_ViewBinding implements Unbinder {
    private AirParameteFragment target;

    public AirParameteFragment_ViewBinding(AirParameteFragment target, View source) {
        this.target = target;

        target.mSeekbarHeight = Utils.findRequiredViewAsType(source, R.id.sb_height, "field 'mSeekbarHeight'", CustomSeekbar.class);
        target.mSeekbarDistance = Utils.findRequiredViewAsType(source, R.id.sb_distance, "field 'mSeekbarDistance'", CustomSeekbar.class);
        target.mSeekbarRadius = Utils.findRequiredViewAsType(source, R.id.sb_radius, "field 'mSeekbarRadius'", CustomSeekbar.class);
        target.mSeekbarComeBack = Utils.findRequiredViewAsType(source, R.id.sb_come_back_height, "field 'mSeekbarComeBack'", CustomSeekbar.class);
        target.mTvNoFly = Utils.findRequiredViewAsType(source, R.id.tv_no_fly, "field 'mTvNoFly'", TextView.class);
    }

    @Override
    public void unbind() {
        AirParameteFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSeekbarHeight = null;
        target.mSeekbarDistance = null;
        target.mSeekbarRadius = null;
        target.mSeekbarComeBack = null;
        target.mTvNoFly = null;
    }
}
