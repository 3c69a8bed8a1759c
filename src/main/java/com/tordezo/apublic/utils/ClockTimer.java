/*
 * Drives an elapsed-time display that updates once a second. Each tick blinks an indicator view
 * and writes the tick count as HH:mm:ss. When a duration was set, it also writes the remaining
 * seconds to a second view. init must set the starting tick before the timer is started.
 */
package com.tordezo.apublic.utils;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ClockTimer extends CountDownTimer {
    private TextView timeView;
    private TextView subView;
    private View indicatorView;
    private final SimpleDateFormat formatter;
    private int tick;
    private int offset;

    public ClockTimer(TextView timeView, TextView subView, View indicatorView) {
        // A Long.MAX_VALUE total makes the countdown run on indefinitely, and the 1000 ms interval
        // gives one tick per second.
        super(Long.MAX_VALUE, 1000);
        this.timeView = timeView;
        this.subView = subView;
        this.indicatorView = indicatorView;
        formatter = new SimpleDateFormat("HH:mm:ss");
    }

    @Override
    public void onTick(long usUntil) {
        // Fades the indicator from opaque to invisible and back within the one-second tick, so it
        // blinks once per tick.
        ObjectAnimator.ofFloat(indicatorView, "alpha", 1f, 0.6f, 0.4f, 0.2f, 0f, 0f, 1f)
                .setDuration(1000).start();

        if (offset != 0) {
            // Remaining time is offset minus tick: with offset 300 and tick 65 this prints " |
            // 00:03:55".
            subView.setText(" | " + formatter.format((offset - tick) * 1000 - TimeZone.getDefault().getRawOffset()));
            subView.setVisibility(View.VISIBLE);
        } else if (subView != null) {
            subView.setVisibility(View.GONE);
        }
        // Subtracting the raw zone offset cancels the formatter's shift to local time, so the
        // count shows as a duration: tick 65 gives 65000 ms and prints 00:01:05.
        timeView.setText(formatter.format(tick * 1000 - TimeZone.getDefault().getRawOffset()));

        tick++;
    }

    /**
     * Leaves offset unchanged, so a duration from an earlier two-argument call still shows.
     */
    public void init(int start) {
        tick = start;
    }

    public void init(int start, int duration) {
        tick = start;
        offset = duration;
    }

    @Override
    public void onFinish() {
    }
}
