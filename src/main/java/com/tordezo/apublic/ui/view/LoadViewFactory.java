/*
 * Builds the loading-state views for the MVC list helper. A new LoadStatusHolder swaps the whole
 * content view for progress, failure or empty layouts. A new FootViewHolder drives a list footer,
 * a WorkingTextView whose text, tap handler and dot animation follow the load state. Each holder
 * needs init called first, because init creates or finds the view that every later call uses.
 */
package com.tordezo.apublic.ui.view;

import android.view.View;

import com.tordezo.apublic.R;
import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.view.vary.VaryViewHelper;

/**
 * madeLoadMoreView returns a new footer holder and madeLoadView a new whole-content status holder.
 */
public class LoadViewFactory implements ILoadViewFactory {

    @Override
    public ILoadViewFactory.ILoadMoreView madeLoadMoreView() {
        return new FootViewHolder();
    }

    @Override
    public ILoadViewFactory.ILoadView madeLoadView() {
        return new LoadStatusHolder();
    }

    /**
     * Every show method inflates a fresh layout and hands it to the VaryViewHelper. restore puts
     * the original content view back.
     */
    private static class LoadStatusHolder implements ILoadViewFactory.ILoadView {
        private View.OnClickListener retryListener;
        private VaryViewHelper statusView;

        @Override
        public void init(View contentView, View.OnClickListener retryListener) {
            this.retryListener = retryListener;
            // The helper is built around the caller's content view, so calling any other method
            // before init fails on a null helper.
            statusView = new VaryViewHelper(contentView);
        }

        @Override
        public void restore() {
            statusView.restoreView();
        }

        @Override
        public void showLoading() {
            View loadingView = statusView.inflate(R.layout.load_progress);
            statusView.showLayout(loadingView);
        }

        @Override
        public void showFail(Exception exception) {
            View failView = statusView.inflate(R.layout.load_fail);
            // The retry listener goes on the whole failure layout, so a tap anywhere on it retries
            // the load.
            failView.setOnClickListener(retryListener);
            statusView.showLayout(failView);
        }

        @Override
        public void tipFail(Exception exception) {

        }

        @Override
        public void showEmpty() {
            View emptyView = statusView.inflate(R.layout.load_empty);
            statusView.showLayout(emptyView);
        }
    }

    /**
     * Keeps the footer view and retry listener from init so the state methods can switch the
     * listener between that stored one and null.
     */
    private static class FootViewHolder implements ILoadViewFactory.ILoadMoreView {
        protected View.OnClickListener footClickListener;
        protected WorkingTextView footView;

        @Override
        public void init(ILoadViewFactory.FootViewAdder viewFinder, View.OnClickListener retryListener) {
            // The cast needs the root of load_foot_view to be a WorkingTextView. Any other root
            // throws ClassCastException here.
            footView = (WorkingTextView) viewFinder.addFootView(R.layout.load_foot_view);
            this.footClickListener = retryListener;
            // The footer starts in the showNormal state.
            showNormal();
        }

        /**
         * showNormal and showFail keep the retry listener so tapping the footer retries. showLoading and
         * showNomore clear it so
         * taps do nothing while loading or after everything is loaded.
         */
        @Override
        public void showNormal() {
            footView.setText(footView.getContext().getString(R.string.load_more));
            footView.setOnClickListener(footClickListener);
            footView.stopAnimation();
        }

        @Override
        public void showLoading() {
            footView.setText(footView.getContext().getString(R.string.load_loading));
            footView.setOnClickListener(null);
            // Starts the trailing-dots cycle on the loading text. Every other state stops it
            // again.
            footView.startAnimation();
        }

        @Override
        public void showFail(Exception exception) {
            footView.setText(footView.getContext().getString(R.string.load_fail_2));
            footView.setOnClickListener(footClickListener);
            footView.stopAnimation();
        }

        @Override
        public void showNomore() {
            footView.setText(footView.getContext().getString(R.string.load_loaded));
            footView.setOnClickListener(null);
            footView.stopAnimation();
        }
    }
}
