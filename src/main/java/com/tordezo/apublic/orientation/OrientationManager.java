/*
 * Ties an orientation event listener to a lifecycle owner so that it stops sensing on pause,
 * senses again on resume, and on destroy is disabled, dropped and its cached rotation and
 * orientation reset to -1. Each handler does nothing while the listener is null.
 */
package com.tordezo.apublic.orientation;

import android.view.OrientationEventListener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class OrientationManager implements LifecycleObserver {
    private OrientationEventListener mOrientationEventListener = null;
    private int   lastRotation    = -1;
    private int   lastOrientation = -1;

    private OrientationManager() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            // Returns both cached values to the -1 they start with, so a later listener begins
            // with nothing remembered.
            lastRotation = -1;
            lastOrientation = -1;
            mOrientationEventListener = null;
        }
    }
}
