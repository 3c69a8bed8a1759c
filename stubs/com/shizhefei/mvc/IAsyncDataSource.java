/* Stand-in for the MVCHelper library (com.shizhefei.mvc, not served), written from the app's callers: a data source
 * that answers later through the ResponseSender it is handed. */
package com.shizhefei.mvc;

public interface IAsyncDataSource<DATA> {
    RequestHandle refresh(ResponseSender<DATA> sender) throws Exception;

    RequestHandle loadMore(ResponseSender<DATA> sender) throws Exception;

    boolean hasMore();
}
