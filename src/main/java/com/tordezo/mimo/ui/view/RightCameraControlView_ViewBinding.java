/*
 * Connects the @BindView fields of RightCameraControlView to views in its layout and routes clicks
 * on its five buttons to onViewClick. The constructor does all lookups and listener setup in one
 * pass, and unbind undoes them. Each required lookup throws if its id is missing from the layout.
 * A view's ButterKnife.bind(this) call creates it.
 */
package com.tordezo.mimo.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.mimo.R;

public class RightCameraControlView_ViewBinding implements Unbinder {
    private RightCameraControlView target;

    /**
     * The clickable views are kept here so unbind can detach their listeners after the target's
     * fields are cleared.
     */
    private View cameraButtonView;
    private View trackView;
    private View switchView;
    private View centerView;
    private View mediaView;

    public RightCameraControlView_ViewBinding(final RightCameraControlView target, View source) {
        this.target = target;

        View view;
        // The description string goes into the exception message if the id is missing or has the
        // wrong type.
        view = Utils.findRequiredView(source, R.id.siv_track, "field 'mSivTrack' and method 'onViewClick'");
        target.mSivTrack = Utils.castView(view, R.id.siv_track, "field 'mSivTrack'", ImageView.class);
        trackView = view;
        // ButterKnife's DebouncingOnClickListener filters rapid repeated clicks before they reach
        // onViewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_switch, "field 'mSivSwitch' and method 'onViewClick'");
        target.mSivSwitch = Utils.castView(view, R.id.siv_switch, "field 'mSivSwitch'", ImageView.class);
        switchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_camera_button, "field 'mSivCameraButton' and method 'onViewClick'");
        target.mSivCameraButton = Utils.castView(view, R.id.siv_camera_button, "field 'mSivCameraButton'", ImageView.class);
        cameraButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The busy spinner gets no click listener; it is only shown or hidden by the view's
        // handler.
        target.mIvActivating = Utils.findRequiredViewAsType(source, R.id.iv_activating, "field 'mIvActivating'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.siv_center, "field 'mSivCenter' and method 'onViewClick'");
        target.mSivCenter = Utils.castView(view, R.id.siv_center, "field 'mSivCenter'", ImageView.class);
        centerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_media, "field 'mSivMedia' and method 'onViewClick'");
        target.mSivMedia = Utils.castView(view, R.id.siv_media, "field 'mSivMedia'", ImageView.class);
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
        RightCameraControlView target = this.target;
        // unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the view's references to its child views.
        target.mSivTrack = null;
        target.mSivSwitch = null;
        target.mSivCameraButton = null;
        target.mIvActivating = null;
        target.mSivCenter = null;
        target.mSivMedia = null;

        // Removing the listeners stops them from calling back into a target that is no longer
        // bound.
        trackView.setOnClickListener(null);
        trackView = null;
        switchView.setOnClickListener(null);
        switchView = null;
        cameraButtonView.setOnClickListener(null);
        cameraButtonView = null;
        centerView.setOnClickListener(null);
        centerView = null;
        mediaView.setOnClickListener(null);
        mediaView = null;
    }
}
