/*
 * Wires CameraControlView to its inflated layout. It looks up each required view by id, stores it
 * in the view's fields and routes four of them to onViewClick. It keeps its own references to
 * those four clickable views, so unbind can remove their listeners and null every field.
 */
package com.tordezo.idol2.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class CameraControlView_ViewBinding implements Unbinder {
    private CameraControlView target;

    /**
     * Kept only so unbind can detach the click listeners. Views without click handling are not
     * stored.
     */
    private View cameraButtonView;
    private View cameraSettingView;
    private View cameraSwitchView;
    private View mediaView;

    public CameraControlView_ViewBinding(final CameraControlView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.siv_camera_button, "field 'mSivCameraButton' and method 'onViewClick'");
        target.mSivCameraButton = Utils.castView(view, R.id.siv_camera_button, "field 'mSivCameraButton'", ImageView.class);
        cameraButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
        // handled, and the same forwarding is repeated for each clickable view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_camera_setting, "field 'mSivCameraSetting' and method 'onViewClick'");
        target.mSivCameraSetting = Utils.castView(view, R.id.siv_camera_setting, "field 'mSivCameraSetting'", ImageView.class);
        cameraSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.camera_switch_view, "field 'mCameraSwitchView' and method 'onViewClick'");
        target.mCameraSwitchView = Utils.castView(view, R.id.camera_switch_view, "field 'mCameraSwitchView'", CameraSwitchView.class);
        cameraSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The arrow and busy indicator are bound as fields only, with no click listener.
        target.mIvArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrow'", ImageView.class);
        target.mIvActivating = Utils.findRequiredViewAsType(source, R.id.iv_activating, "field 'mIvActivating'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.siv_media, "field 'mIvMedia' and method 'onViewClick'");
        target.mIvMedia = Utils.castView(view, R.id.siv_media, "field 'mIvMedia'", ImageView.class);
        mediaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        CameraControlView target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSivCameraButton = null;
        target.mSivCameraSetting = null;
        target.mCameraSwitchView = null;
        target.mIvArrow = null;
        target.mIvActivating = null;
        target.mIvMedia = null;

        cameraButtonView.setOnClickListener(null);
        cameraButtonView = null;
        cameraSettingView.setOnClickListener(null);
        cameraSettingView = null;
        cameraSwitchView.setOnClickListener(null);
        cameraSwitchView = null;
        mediaView.setOnClickListener(null);
        mediaView = null;
    }
}
