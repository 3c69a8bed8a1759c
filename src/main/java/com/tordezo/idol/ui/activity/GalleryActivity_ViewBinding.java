/*
 * Connects GalleryActivity to its layout: it finds the grid, the preview and the empty view by id
 * and puts them into the activity's fields. Clicks on both the exit and the Next views go to
 * onViewClick, which tells them apart by view id. unbind clears the fields and both listeners.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;
import com.liyi.viewer.widget.ScaleImageView;

public class GalleryActivity_ViewBinding implements Unbinder {

    private GalleryActivity mTarget;

    private View mExitView;
    private View mNextView;

    /**
     * Each lookup throws if its id is missing or has the wrong type. mEmptyView is looked up as a
     * plain View, since the activity only changes its visibility.
     */
    public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
        mTarget = target;

        target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
        target.mImagePreview = Utils.findRequiredViewAsType(source, R.id.image_preview, "field 'mImagePreview'", ScaleImageView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.ll_empty, "field 'mEmptyView'");

        mExitView = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
        mExitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        mNextView = Utils.findRequiredView(source, R.id.tv_next, "method 'onViewClick'");
        // Both listeners go through DebouncingOnClickListener, so a burst of taps on Next starts
        // the next screen once.
        mNextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        GalleryActivity target = mTarget;
        // Throws when unbind runs a second time, because mTarget was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        mTarget = null;

        target.mGridView = null;
        target.mImagePreview = null;
        target.mEmptyView = null;

        mExitView.setOnClickListener(null);
        mExitView = null;
        mNextView.setOnClickListener(null);
        mNextView = null;
    }
}
