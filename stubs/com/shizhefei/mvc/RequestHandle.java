/* Stand-in for the MVCHelper library (com.shizhefei.mvc, not served), written from the app's callers: a running
 * request of an IAsyncDataSource (sources may return null). */
package com.shizhefei.mvc;

public interface RequestHandle {
    void cancel();
}
