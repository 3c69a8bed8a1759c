/*
 * Swaps another view into the slot a given view occupies in its parent, and back again. The first
 * replaceView or restoreView call runs init, which records the original view's layout params, its
 * parent (or the window's content frame if it has no parent) and its index. Each later call
 * removes whatever sits at that index and adds the new view there, unless that view is already in
 * place.
 */
package com.shizhefei.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewSwapper {

    private ViewGroup parent;
    private View currentView;
    private int index;
    private View view;
    private ViewGroup.LayoutParams originalParams;
    private ViewGroup.LayoutParams replacementParams;

    public ViewSwapper(View view) {
        this.view = view;
    }

    private void init() {
        //
        // Get layout params of view
        //
        originalParams = view.getLayoutParams();

        //
        // Lookup parent
        //
        if (view.getParent() != null) {
            parent = (ViewGroup) view.getParent();
        } else {
            parent = (ViewGroup) view.getRootView()
                    .findViewById(android.R.id.content);
        }

        //
        // Lookup index inside parent
        //
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            if (view == parent.getChildAt(i)) {
                index = i;
                break;
            }
        }

        // Current view is original view
        currentView = view;
    }

    public void restoreView() {
        replaceView(view);
    }

    public void replaceView(View v) {
        if (parent == null) {
            init();
        }
        currentView = v;
        // 已在该位置时不重复替换
        if (parent.getChildAt(index) != v) {
            // A view already attached elsewhere must be detached first, because a view can have
            // only one parent.
            ViewGroup group = (ViewGroup) v.getParent();
            if (group != null) {
                group.removeView(v);
            }

            parent.removeViewAt(index);
            // Replacements use replacementParams when set, otherwise the original view's params,
            // so they fill the same layout slot.
            if (v != view && replacementParams != null) {
                parent.addView(v, index, replacementParams);
            } else {
                parent.addView(v, index, originalParams);
            }
        }
    }

    public View inflate(int layoutId) {
        return LayoutInflater.from(view.getContext()).inflate(layoutId, null);
    }

    public Context getContext() {
        return view.getContext();
    }

}
