/*
 * Binds the three text views of ShutterISOView from its layout when ButterKnife.bind runs, and
 * clears them again on unbind; none of them has a click handler.
 */
package com.tordezo.mimo.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.mimo.R;

public class ShutterISOView_ViewBinding implements Unbinder {
    private ShutterISOView target;

    public ShutterISOView_ViewBinding(ShutterISOView target, View source) {
        this.target = target;

        // Throws if a required id is missing or is not a TextView.
        target.mTvShutter = Utils.findRequiredViewAsType(source, R.id.tv_shutter, "field 'mTvShutter'", TextView.class);
        target.mTvIso = Utils.findRequiredViewAsType(source, R.id.tv_iso, "field 'mTvIso'", TextView.class);
        target.mTvEv = Utils.findRequiredViewAsType(source, R.id.tv_ev, "field 'mTvEv'", TextView.class);
    }

    @Override
    public void unbind() {
        ShutterISOView target = this.target;
        // unbind may run only once; after the first call target is null and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvShutter = null;
        target.mTvIso = null;
        target.mTvEv = null;
    }
}
