/*
 * Extends PtrClassicFrameLayout with a child-controlled switch between two touch dispatch paths
 * and an onTouchEvent that consumes nothing.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Records disallow-intercept requests from children. While the flag is set, events go to dispatchTouchEventSupper instead
 * of the inherited dispatch.
 */
public class PtrClassicRefreshLayout extends PtrClassicFrameLayout {
    private boolean disallowIntercept = false;

    public PtrClassicRefreshLayout(Context context) {
        super(context);
    }

    public PtrClassicRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The flag is recorded before the request is passed on, and it stays set until a child
        // clears it or the gesture ends with ACTION_UP.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing on ACTION_UP happens before the branch, so the up event itself always takes
            // the inherited dispatch and the next gesture starts with the flag off.
            requestDisallowInterceptTouchEvent(false);
        }
        if (disallowIntercept) {
            return this.dispatchTouchEventSupper(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The layout never consumes touches in its own onTouchEvent.
        return false;
    }
}
