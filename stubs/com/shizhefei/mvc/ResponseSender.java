/* Stand-in for the MVCHelper library (com.shizhefei.mvc, not served), written from the app's callers: how an
 * IAsyncDataSource hands a page back; it may be called from any thread. */
package com.shizhefei.mvc;

public interface ResponseSender<DATA> {
    void sendData(DATA data);
}
