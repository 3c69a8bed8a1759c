/* Stand-in for the MVCHelper library (com.shizhefei.mvc, not served), written from the app's callers: a data source
 * whose pages are fetched on a worker thread by MVCHelper. */
package com.shizhefei.mvc;

public interface IDataSource<DATA> {
    /** First page; runs off the main thread. */
    DATA refresh() throws Exception;

    /** Next page; runs off the main thread. */
    DATA loadMore() throws Exception;

    boolean hasMore();
}
