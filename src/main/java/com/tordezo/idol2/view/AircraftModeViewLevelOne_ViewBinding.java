/*
 * Binds the five image buttons of the flight-control bar to their fields and sends every click to
 * its single onViewClick, which dispatches by view id. The constructor looks up each required
 * view, casts it to ImageView, stores it on the target and attaches a listener. unbind clears the
 * fields and then removes the listeners through the views kept here.
 */
package com.tordezo.idol2.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class AircraftModeViewLevelOne_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; if it is already null, a repeated unbind is rejected.
     */
    private AircraftModeViewLevelOne target;

    /**
     * Each button view is kept separately so its listener can still be removed after the target's
     * fields are nulled.
     */
    private View viewRocker;

    private View viewTakeOff;

    private View viewComeBack;

    private View viewMode;

    private View viewMap;

    public AircraftModeViewLevelOne_ViewBinding(final AircraftModeViewLevelOne target, View source) {
        this.target = target;

        View view;
        // A missing or wrongly typed view fails here with a message naming both the field and the
        // handler.
        view = Utils.findRequiredView(source, R.id.siv_aircraft_rocker, "field 'mIvRocker' and method 'onViewClick'");
        target.mIvRocker = Utils.castView(view, R.id.siv_aircraft_rocker, "field 'mIvRocker'", ImageView.class);
        viewRocker = view;
        // Debounced listener: a click that lands while another debounced click is pending is
        // dropped, and the rest reach onViewClick with the tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        // Take-off, come-back, mode and map are bound in the same look-up, cast, keep and listen
        // order as the rocker.
        view = Utils.findRequiredView(source, R.id.siv_take_off, "field 'mIvTakeOff' and method 'onViewClick'");
        target.mIvTakeOff = Utils.castView(view, R.id.siv_take_off, "field 'mIvTakeOff'", ImageView.class);
        viewTakeOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.siv_come_back, "field 'mIvComeBack' and method 'onViewClick'");
        target.mIvComeBack = Utils.castView(view, R.id.siv_come_back, "field 'mIvComeBack'", ImageView.class);
        viewComeBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.siv_aircraft_mode, "field 'mIvMode' and method 'onViewClick'");
        target.mIvMode = Utils.castView(view, R.id.siv_aircraft_mode, "field 'mIvMode'", ImageView.class);
        viewMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.siv_map, "field 'mIvMap' and method 'onViewClick'");
        target.mIvMap = Utils.castView(view, R.id.siv_map, "field 'mIvMap'", ImageView.class);
        viewMap = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AircraftModeViewLevelOne target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling this first makes any later unbind throw, even if clearing the fields below fails
        // partway.
        this.target = null;

        target.mIvRocker = null;
        target.mIvTakeOff = null;
        target.mIvComeBack = null;
        target.mIvMode = null;
        target.mIvMap = null;

        // Detaching the listeners releases the anonymous classes that hold the target.
        viewRocker.setOnClickListener(null);
        viewRocker = null;

        viewTakeOff.setOnClickListener(null);
        viewTakeOff = null;

        viewComeBack.setOnClickListener(null);
        viewComeBack = null;

        viewMode.setOnClickListener(null);
        viewMode = null;

        viewMap.setOnClickListener(null);
        viewMap = null;
    }
}
