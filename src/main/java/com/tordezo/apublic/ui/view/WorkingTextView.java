/*
 * A TextView that animates trailing dots while work is in progress. A background Timer ticks every
 * 300 ms and posts an update to the view's thread, which appends a dot or resets the text.
 * stopAnimation ends the timer, and detaching from the window calls it too.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WorkingTextView extends TextView {
    private String originalText;
    private String currentText;
    private Timer dotsTimer;
    Runnable dotsUpdater = new Runnable() {
        @Override
        public void run() {
            currentText = getText().toString();
            // For example, with the text Loading, the ticks give Loading., Loading.. and
            // Loading..., and at three dots the first dot sits at length - 3, so the text resets
            // to the stored dotless text.
            if (currentText.indexOf(".") == currentText.length() - 3) {  //多出3个..则清空重新开始。
                setText(originalText);
            } else {
                append(".");
            }
        }
    };

    public WorkingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void startAnimation() {
        if (dotsTimer == null) {
            // A second call while running does nothing. The stored base text has any dots removed,
            // so dots left from an earlier run are not counted again.
            originalText = getText().toString().replace(".", "");
            dotsTimer = new Timer("working text timer");
            dotsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The tick runs on the Timer's thread. It removes any update still queued
                    // before posting, so at most one is pending on the view.
                    removeCallbacks(dotsUpdater);
                    post(dotsUpdater);
                }
            }, 0, 300);
        }
    }

    public void stopAnimation() {
        if (dotsTimer != null) {
            dotsTimer.cancel();
            dotsTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here cancels the timer thread, so it does not keep posting to a view that has
        // left the window.
        stopAnimation();
    }
}
