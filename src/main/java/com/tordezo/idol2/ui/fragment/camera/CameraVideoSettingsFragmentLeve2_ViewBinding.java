/*
 * Resolves the list view and progress view by resource id and stores them into the fragment's
 * fields; unbind nulls them again. Either lookup throws if the id is absent from the source view.
 */
package com.tordezo.idol2.ui.fragment.camera;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.idol2.R;

public class CameraVideoSettingsFragmentLeve2_ViewBinding implements Unbinder {
    private CameraVideoSettingsFragmentLeve2 target;

    public CameraVideoSettingsFragmentLeve2_ViewBinding(CameraVideoSettingsFragmentLeve2 target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
        target.mIdolProgressView = Utils.findRequiredViewAsType(source, R.id.idol_progress, "field 'mIdolProgressView'", IdolProgressView.class);
    }

    @Override
    public void unbind() {
        CameraVideoSettingsFragmentLeve2 target = this.target;
        // Unbinding works once. The target reference is nulled first, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mIdolProgressView = null;
    }
}
