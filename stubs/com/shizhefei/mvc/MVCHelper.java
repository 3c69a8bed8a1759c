/* Stand-in for MVCHelper of the MVCHelper library (com.shizhefei.mvc, not served), written from the app's
 * callers: refresh() fetches the first page (an IDataSource on a worker thread, an IAsyncDataSource through a
 * ResponseSender), hands it to the IDataAdapter, and shows loading/empty/fail views from the ILoadViewFactory;
 * the next page loads when the list (RecyclerView or ListView) is scrolled to its end while hasMore(). */
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MVCHelper<DATA> {
    private static ILoadViewFactory loadViewFactory;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MVCHelper");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View contentView;
    private final View switchView;
    private final ILoadViewFactory.ILoadView loadView;
    private final ILoadViewFactory.ILoadMoreView loadMoreView;
    private IDataSource<DATA> dataSource;
    private IAsyncDataSource<DATA> asyncDataSource;
    private IDataAdapter<DATA> dataAdapter;
    private boolean hasMore;
    private boolean loading;
    /** Bumped by every request, so the answer of a superseded one is dropped. */
    private int requestId;
    private RequestHandle requestHandle;

    public static void setLoadViewFractory(ILoadViewFactory factory) {
        loadViewFactory = factory;
    }

    /**
     * @param contentView the list (RecyclerView or ListView) that shows the data
     * @param switchView  the view the loading/empty/fail views take the place of
     */
    protected MVCHelper(View contentView, View switchView) {
        this.contentView = contentView;
        this.switchView = switchView;
        // The loadViewFactory field starts null in this stub, so setLoadViewFractory must be
        // called before any helper is built, or this line throws a NullPointerException; the
        // library's MVCHelper starts with a default load-view factory instead.
        loadView = loadViewFactory.madeLoadView();
        loadView.init(switchView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        loadMoreView = loadViewFactory.madeLoadMoreView();
        listenForScrollToEnd();
    }

    public void setDataSource(IDataSource<DATA> dataSource) {
        this.dataSource = dataSource;
        this.asyncDataSource = null;
    }

    public void setDataSource(IAsyncDataSource<DATA> dataSource) {
        this.asyncDataSource = dataSource;
        this.dataSource = null;
    }

    /** Also puts the adapter on the list, with the load-more footer under it. */
    @SuppressWarnings("unchecked")
    public void setAdapter(IDataAdapter<DATA> adapter) {
        this.dataAdapter = adapter;
        View.OnClickListener onClickLoadMore = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        };
        if (contentView instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) contentView;
            final FooterAdapter footerAdapter = new FooterAdapter((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter);
            loadMoreView.init(new ILoadViewFactory.FootViewAdder() {
                @Override
                public View addFootView(int layoutId) {
                    View footer = LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, recyclerView, false);
                    footerAdapter.setFooter(footer);
                    return footer;
                }
            }, onClickLoadMore);
            recyclerView.setAdapter(footerAdapter);
        } else if (contentView instanceof ListView) {
            final ListView listView = (ListView) contentView;
            loadMoreView.init(new ILoadViewFactory.FootViewAdder() {
                @Override
                public View addFootView(int layoutId) {
                    View footer = LayoutInflater.from(listView.getContext()).inflate(layoutId, listView, false);
                    listView.addFooterView(footer);
                    return footer;
                }
            }, onClickLoadMore);
            if (listView instanceof ExpandableListView) {
                ((ExpandableListView) listView).setAdapter((ExpandableListAdapter) adapter);
            } else {
                listView.setAdapter((ListAdapter) adapter);
            }
        }
    }

    public void refresh() {
        if (dataAdapter == null || (dataSource == null && asyncDataSource == null)) {
            return;
        }
        cancelRequest();
        final int id = ++requestId;
        loading = true;
        // A view not yet placed in a parent (a fragment's root while its view is being made) has no place to swap.
        if (dataAdapter.isEmpty() && switchView.getParent() != null) {
            loadView.showLoading();
        }
        if (dataSource != null) {
            final IDataSource<DATA> source = dataSource;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliver(id, true, source.refresh(), null);
                    } catch (Exception e) {
                        deliver(id, true, null, e);
                    }
                }
            });
        } else {
            try {
                requestHandle = asyncDataSource.refresh(new Sender(id, true));
            } catch (Exception e) {
                deliver(id, true, null, e);
            }
        }
    }

    private void loadMore() {
        if (loading || !hasMore || dataAdapter == null || dataAdapter.isEmpty()) {
            return;
        }
        final int id = ++requestId;
        loading = true;
        loadMoreView.showLoading();
        if (dataSource != null) {
            final IDataSource<DATA> source = dataSource;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliver(id, false, source.loadMore(), null);
                    } catch (Exception e) {
                        deliver(id, false, null, e);
                    }
                }
            });
        } else {
            try {
                requestHandle = asyncDataSource.loadMore(new Sender(id, false));
            } catch (Exception e) {
                deliver(id, false, null, e);
            }
        }
    }

    private void cancelRequest() {
        if (requestHandle != null) {
            requestHandle.cancel();
            requestHandle = null;
        }
    }

    /** Hands a result to the main thread; one for a superseded request is dropped there. */
    private void deliver(final int id, final boolean isRefresh, final DATA data, final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id != requestId) {
                    return;
                }
                loading = false;
                if (error != null) {
                    if (isRefresh) {
                        if (dataAdapter.isEmpty()) {
                            loadView.showFail(error);
                        } else {
                            loadView.tipFail(error);
                        }
                        onRefreshFinished();
                    } else {
                        loadMoreView.showFail(error);
                    }
                    return;
                }
                dataAdapter.notifyDataChanged(data, isRefresh);
                if (isRefresh) {
                    if (dataAdapter.isEmpty()) {
                        loadView.showEmpty();
                    } else {
                        loadView.restore();
                    }
                }
                hasMore = dataSource != null ? dataSource.hasMore() : asyncDataSource.hasMore();
                if (hasMore) {
                    loadMoreView.showNormal();
                } else {
                    loadMoreView.showNomore();
                }
                if (isRefresh) {
                    onRefreshFinished();
                }
            }
        });
    }

    /** Called on the main thread when a refresh has its answer. */
    protected void onRefreshFinished() {
    }

    private class Sender implements ResponseSender<DATA> {
        private final int id;
        private final boolean isRefresh;

        Sender(int id, boolean isRefresh) {
            this.id = id;
            this.isRefresh = isRefresh;
        }

        @Override
        public void sendData(DATA data) {
            deliver(id, isRefresh, data, null);
        }
    }

    private void listenForScrollToEnd() {
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        } else if (contentView instanceof AbsListView) {
            AbsListView listView = (AbsListView) contentView;
            // A list has a single scroll listener: keep the one the app set and pass its events on.
            final AbsListView.OnScrollListener appListener = currentScrollListener(listView);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (appListener != null) {
                        appListener.onScrollStateChanged(view, scrollState);
                    }
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (appListener != null) {
                        appListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }
    }

    private static AbsListView.OnScrollListener currentScrollListener(AbsListView listView) {
        try {
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            return (AbsListView.OnScrollListener) field.get(listView);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Shows the app's RecyclerView adapter with the load-more footer as its last row. */
    private static class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_FOOTER = -0x4d5643;
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
        private View footer;

        FooterAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        void setFooter(View footer) {
            this.footer = footer;
            notifyDataSetChanged();
        }

        private boolean isFooter(int position) {
            return footer != null && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footer != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                return new RecyclerView.ViewHolder(footer) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!isFooter(position)) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (!isFooter(position)) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onViewDetachedFromWindow(holder);
            }
        }
    }
}
