/*
 * Connects ProgressBarDialog to its inflated layout. The constructor fills the seek bar and the
 * two text fields and sends cancel clicks to onViewClick. unbind later drops all of these
 * references.
 */
package com.tordezo.apublic.ui.dialog;

import com.tordezo.apublic.R;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class ProgressBarDialog_ViewBinding implements Unbinder {
    private ProgressBarDialog target;

    /**
     * Held only so that unbind can detach its listener.
     */
    private View cancelButton;

    public ProgressBarDialog_ViewBinding(final ProgressBarDialog target, View source) {
        this.target = target;

        View view;
        // These lookups throw if a view is missing or is of another type.
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_dialog_cancel, "method 'onViewClick'");
        cancelButton = view;
        // Debouncing drops a repeat click that comes before the first is handled, so the cancel
        // callback does not run twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ProgressBarDialog target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSeekBar = null;
        target.mTvTitle = null;
        target.mTvSize = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
