/*
 * Binds the views of an UpdateFragment layout to the fragment's fields and sends clicks on its
 * three update buttons to the fragment's onViewClick. The constructor looks up every view, casts
 * it and stores it on the target. For each button it also keeps the view locally and attaches a
 * listener. unbind undoes this in reverse: it clears the target's fields, then detaches the
 * listeners through the locally kept views. It may run only once per binding.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class UpdateFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; set to null by unbind, which is how a second unbind is detected.
     */
    private UpdateFragment target;

    /**
     * Button views are kept here because unbind nulls the target's fields before it removes the
     * listeners, so it cannot reach the buttons through the target.
     */
    private View viewUpdateAir;

    private View viewUpdateCamera;

    private View viewUpdateGimbal;

    public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error built from this description string if the id is
        // missing from the layout, so a layout change breaks at bind time rather than on first
        // use.
        view = Utils.findRequiredView(source, R.id.btn_update_air, "field 'mBtnUpdateAir' and method 'onViewClick'");
        target.mBtnUpdateAir = Utils.castView(view, R.id.btn_update_air, "field 'mBtnUpdateAir'", Button.class);
        viewUpdateAir = view;
        // Butterknife's debouncing listener drops a click that arrives while another debounced
        // click is still pending, then forwards the click to onViewClick, which must tell the
        // buttons apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mTvCurrentVersionAir = Utils.findRequiredViewAsType(source, R.id.tv_current_version_air, "field 'mTvCurrentVersionAir'", TextView.class);
        target.mTvCurrentVersionCamera = Utils.findRequiredViewAsType(source, R.id.tv_current_version_camera, "field 'mTvCurrentVersionCamera'", TextView.class);
        target.mTvNewVersionAir = Utils.findRequiredViewAsType(source, R.id.tv_new_version_air, "field 'mTvNewVersionAir'", TextView.class);
        target.mLlNewVersionAir = Utils.findRequiredViewAsType(source, R.id.ll_new_version_air, "field 'mLlNewVersionAir'", LinearLayout.class);

        // Same pattern as the air button: look up, cast, keep the view and attach a listener.
        view = Utils.findRequiredView(source, R.id.btn_update_camera, "field 'mBtnUpdateCamera' and method 'onViewClick'");
        target.mBtnUpdateCamera = Utils.castView(view, R.id.btn_update_camera, "field 'mBtnUpdateCamera'", Button.class);
        viewUpdateCamera = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mTvNewVersionCamera = Utils.findRequiredViewAsType(source, R.id.tv_new_version_camera, "field 'mTvNewVersionCamera'", TextView.class);
        target.mLlNewVersionCamera = Utils.findRequiredViewAsType(source, R.id.ll_new_version_camera, "field 'mLlNewVersionCamera'", LinearLayout.class);

        // The gimbal button follows the same sequence; its click also goes to the shared
        // onViewClick.
        view = Utils.findRequiredView(source, R.id.btn_update_gimbal, "field 'mBtnUpdateGimbal' and method 'onViewClick'");
        target.mBtnUpdateGimbal = Utils.castView(view, R.id.btn_update_gimbal, "field 'mBtnUpdateGimbal'", Button.class);
        viewUpdateGimbal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mTvNewVersionGimbal = Utils.findRequiredViewAsType(source, R.id.tv_new_version_gimbal, "field 'mTvNewVersionGimbal'", TextView.class);
        target.mTvCurrentVersionGimbal = Utils.findRequiredViewAsType(source, R.id.tv_current_version_gimbal, "field 'mTvCurrentVersionGimbal'", TextView.class);
        target.mLlNewVersionGimbal = Utils.findRequiredViewAsType(source, R.id.ll_new_version_gimbal, "field 'mLlNewVersionGimbal'", LinearLayout.class);

        // Kept as a plain View with no cast, so the layout may use any view type for ll_updating.
        target.mProgressView = Utils.findRequiredView(source, R.id.ll_updating, "field 'mProgressView'");
    }

    @Override
    public void unbind() {
        UpdateFragment target = this.target;
        // A second call throws instead of silently running again on a target that has already been
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnUpdateAir = null;
        target.mTvCurrentVersionAir = null;
        target.mTvCurrentVersionCamera = null;
        target.mTvNewVersionAir = null;
        target.mLlNewVersionAir = null;
        target.mBtnUpdateCamera = null;
        target.mTvNewVersionCamera = null;
        target.mLlNewVersionCamera = null;
        target.mBtnUpdateGimbal = null;
        target.mTvNewVersionGimbal = null;
        target.mTvCurrentVersionGimbal = null;
        target.mLlNewVersionGimbal = null;
        target.mProgressView = null;

        // Removing the listeners stops the anonymous classes, which capture the target, from
        // keeping the fragment reachable through its old views.
        viewUpdateAir.setOnClickListener(null);
        viewUpdateAir = null;

        viewUpdateCamera.setOnClickListener(null);
        viewUpdateCamera = null;

        viewUpdateGimbal.setOnClickListener(null);
        viewUpdateGimbal = null;
    }
}
