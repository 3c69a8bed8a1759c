/*
 * Blocks paging by touch: both touch hooks return false, so the pager neither intercepts nor
 * consumes a touch, and the touches still reach the pages' own views.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only through setCurrentItem, never by a swipe.
 */
public class UnscrollViewPager extends ViewPager {

    public UnscrollViewPager(Context context) {
        super(context);
    }

    public UnscrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every gesture, horizontal drags included, to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
