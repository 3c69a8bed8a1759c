/*
 * A frame that holds the left-side panels and shows one of them at a time, inflating a panel from
 * its ViewStub on first use. Over the EventBus, a reset event switches back to the home panel. The
 * exposure and system-settings click events darken the background or set it back to black_alpha,
 * depending on the click state.
 */
package com.tordezo.mimo.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.mimo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftCameraControlView extends FrameLayout {

    public LeftCameraControlView(Context context) {
        super(context);
    }

    public LeftCameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void showChildView(int id) {
        View stubView = findViewById(id);
        if (stubView instanceof ViewStub) {
            View inflate = ((ViewStub) stubView).inflate();
            // The inflated layout takes the stub's id, so the loop below and later calls find it
            // under the same id once the stub is gone.
            inflate.setId(id);
        }

        // 显示指定的布局
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getId() == id) {
                // Fades in over 200 ms only when the child was not already shown, so repeated
                // calls for the current panel do not flicker.
                if (child.getVisibility() != VISIBLE) {
                    child.setVisibility(VISIBLE);
                    ObjectAnimator.ofFloat(child, "alpha", 0f, 1f).setDuration(200).start();
                }

            } else {
                // Only direct children are compared, so the id must belong to a direct child, or
                // to a stub that inflates into one, for anything to be shown.
                child.setVisibility(GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(EventMessage eventMessage) {
        if (eventMessage.eventType == EventType.mimo_event_reset_all_view) {
            showChildView(R.id.left_home_view);
        } else if (eventMessage.eventType == EventType.mimo_event_click_exposure_param ||
                eventMessage.eventType == EventType.mimo_event_click_system_settings) {
            if (eventMessage.clickState.isChecked()) {
                setBackgroundColor(getResources().getColor(R.color.black_60P_longan));
            } else {
                setBackgroundColor(getResources().getColor(R.color.black_alpha));
            }
        }
    }
}
