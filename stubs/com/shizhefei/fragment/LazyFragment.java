/* Stand-in for LazyFragment of the ViewPagerIndicator library (com.shizhefei, not served), written from the
 * app's callers: the real content is made in onCreateViewLazy once the fragment is first visible to the user. */
package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class LazyFragment extends Fragment {
    private LayoutInflater inflater;
    private ViewGroup container;
    private Bundle savedInstanceState;
    /** Holds the place of the content while the fragment has not been visible yet. */
    private FrameLayout placeholder;
    private View contentView;
    private boolean isInit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        if (getUserVisibleHint()) {
            // Visible now (a plain fragment, or the pager's current page): build the content at once.
            isInit = true;
            onCreateViewLazy(savedInstanceState);
            return contentView;
        }
        placeholder = new FrameLayout(inflater.getContext());
        return placeholder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            initLazy();
        }
    }

    private void initLazy() {
        if (!isInit && placeholder != null) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        placeholder = null;
        contentView = null;
        super.onDestroyView();
    }

    /** Called once the fragment is first visible; subclasses set their content here. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** Called when the view made by onCreateViewLazy goes away. */
    protected void onDestroyViewLazy() {
    }

    public void setContentView(int layoutResID) {
        if (placeholder != null) {
            View view = inflater.inflate(layoutResID, placeholder, false);
            placeholder.removeAllViews();
            placeholder.addView(view);
            contentView = view;
        } else {
            contentView = inflater.inflate(layoutResID, container, false);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }
}
