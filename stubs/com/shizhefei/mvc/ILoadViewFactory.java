/* Stand-in for the MVCHelper library (com.shizhefei.mvc, not served), written from the app's callers: the views for
 * loading, empty and failed states (ILoadView) and for the load-more footer (ILoadMoreView). */
package com.shizhefei.mvc;

import android.view.View;

public interface ILoadViewFactory {

    ILoadMoreView madeLoadMoreView();

    ILoadView madeLoadView();

    /** Adds a footer to the list and returns it. */
    interface FootViewAdder {
        View addFootView(int layoutId);
    }

    interface ILoadMoreView {
        void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener);

        void showNormal();

        void showLoading();

        void showFail(Exception e);

        void showNomore();
    }

    interface ILoadView {
        /** switchView: the view the state views take the place of. */
        void init(View switchView, View.OnClickListener onClickRefreshListener);

        void restore();

        void showLoading();

        void showFail(Exception e);

        void tipFail(Exception e);

        void showEmpty();
    }
}
