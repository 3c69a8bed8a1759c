/* Stand-in for the MVCHelper library (com.shizhefei.mvc, not served), written from the app's callers: the adapter
 * that receives each page. */
package com.shizhefei.mvc;

public interface IDataAdapter<DATA> {
    /** isRefresh: the data is a first page that replaces what was shown; otherwise it is appended. */
    void notifyDataChanged(DATA data, boolean isRefresh);

    /** The data the adapter shows now. */
    DATA getData();

    boolean isEmpty();
}
