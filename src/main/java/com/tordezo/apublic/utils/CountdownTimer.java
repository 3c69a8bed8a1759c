/*
 * Counts down with a single Runnable posted to the view's own message queue, so each tick runs on
 * the view's thread and no separate timer thread is needed.
 */
package com.tordezo.apublic.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the remaining seconds in a TextView, hides it at zero and then tells the listener.
 * start() restarts a running countdown.
 */
public class CountdownTimer {
    private final TextView view;
    private final int seconds;
    private int remaining;
    private CountdownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With seconds 3, start shows 3, the ticks show 2 and then 1, and the third tick,
            // three seconds after start, hides the view; with seconds 0 or below, the starting
            // value stays visible for one second before hiding.
            remaining--;
            if (remaining > 0) {
                view.setText(String.valueOf(remaining));
                view.postDelayed(this, 1000);
            } else {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCountdownFinished(CountdownTimer.this);
                }
            }
        }
    };

    public CountdownTimer(TextView view, int seconds) {
        this.view = view;
        this.seconds = seconds;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing the pending tick first keeps a restart from leaving two ticks queued, which
        // would count down twice per second.
        view.removeCallbacks(tick);
        remaining = seconds;
        view.setText(String.valueOf(remaining));
        view.setVisibility(View.VISIBLE);
        view.postDelayed(tick, 1000);
    }

    public interface CountdownListener {
        void onCountdownFinished(CountdownTimer timer);
    }
}
