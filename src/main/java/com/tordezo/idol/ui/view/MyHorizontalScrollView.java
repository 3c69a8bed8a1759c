/*
 * A HorizontalScrollView that can scroll from code without notifying a scroll listener, and that
 * stops its parent from taking over touch gestures once they reach it.
 */
package com.tordezo.idol.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Detaches the listener around scrollTo so the jump does not fire onScrollChange. The listener
     * the caller passes is the one restored, replacing whatever was set before.
     */
    public void scrollToSilently(View.OnScrollChangeListener listener, int x, int y) {

        setOnScrollChangeListener(null);
        scrollTo(x, y);
        setOnScrollChangeListener(listener);
    }

    public void scrollBySilently(View.OnScrollChangeListener listener, int x, int y) {

        setOnScrollChangeListener(null);
        scrollBy(x, y);
        setOnScrollChangeListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Called on every intercepted event, so an ancestor cannot take over a gesture that
        // started inside this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
}
