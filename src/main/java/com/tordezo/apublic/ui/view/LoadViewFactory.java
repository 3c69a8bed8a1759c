package com.tordezo.apublic.ui.view;

import android.view.View;

import com.tordezo.apublic.ResourceIds;
import com.shizhefei.b.e_2;

/**
 * rI returns a new footer holder and rJ a new whole-content status holder.
 */
public class LoadViewFactory implements e_2 {

    @Override
    public e_2.b_2 rI() {
        return new FootViewHolder();
    }

    @Override
    public e_2.c_2 rJ() {
        return new LoadStatusHolder();
    }

    private static class LoadStatusHolder implements e_2.c_2 {
        private View.OnClickListener retryListener;
        private com.shizhefei.view.b.a_2 statusView;

        /**
         * This must run before the other methods, because they all use statusView.
         */
        @Override
        public void a(View contentView, View.OnClickListener retryListener) {
            this.retryListener = retryListener;
            statusView = new com.shizhefei.view.b.a_2(contentView);
        }

        @Override
        public void restore() {
            statusView.vz();
        }

        @Override
        public void rL() {
            View loadingView = statusView.fo(ResourceIds.LayoutResources.load_progress);
            statusView.br(loadingView);
        }

        @Override
        public void c(Exception exception) {
            // Only the failure view gets the retry listener. The loading and empty views are not
            // clickable.
            View failView = statusView.fo(ResourceIds.LayoutResources.load_fail);
            failView.setOnClickListener(retryListener);
            statusView.br(failView);
        }

        @Override
        public void d(Exception exception) {

        }

        @Override
        public void rN() {
            View emptyView = statusView.fo(ResourceIds.LayoutResources.load_empty);
            statusView.br(emptyView);
        }
    }

    private static class FootViewHolder implements e_2.b_2 {
        protected View.OnClickListener footClickListener;
        protected WorkingTextView footView;

        @Override
        public void a(e_2.a_2 viewFinder, View.OnClickListener retryListener) {
            // The view found for load_foot_view must be a WorkingTextView, or this cast throws.
            footView = (WorkingTextView) viewFinder.fd(ResourceIds.LayoutResources.load_foot_view);
            this.footClickListener = retryListener;
            // The footer starts in the rK state.
            rK();
        }

        /**
         * rK and c keep the retry listener so tapping the footer retries. rL and rM clear it so
         * taps do nothing while loading or after everything is loaded.
         */
        @Override
        public void rK() {
            footView.setText(footView.getContext().getString(ResourceIds.ResString.load_more));
            footView.setOnClickListener(footClickListener);
            footView.stopAnimation();
        }

        @Override
        public void rL() {
            // The text is set before startAnimation, because that call captures the current text
            // as the dot-free base.
            footView.setText(footView.getContext().getString(ResourceIds.ResString.load_loading));
            footView.setOnClickListener(null);
            footView.startAnimation();
        }

        @Override
        public void c(Exception exception) {
            footView.setText(footView.getContext().getString(ResourceIds.ResString.load_fail_2));
            footView.setOnClickListener(footClickListener);
            footView.stopAnimation();
        }

        @Override
        public void rM() {
            footView.setText(footView.getContext().getString(ResourceIds.ResString.load_loaded));
            footView.setOnClickListener(null);
            footView.stopAnimation();
        }
    }
}
