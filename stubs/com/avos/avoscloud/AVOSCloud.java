/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): start-up of the in-process
 * backend. initialize(context, appId, appKey) opens the app's own store (LocalBackend: SQLite database, files under
 * filesDir, current user in SharedPreferences), keyed by appId; calling it again (a new app instance) reopens it.
 * There is no server and no network, so the timeout is only kept. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    private static volatile int networkTimeout = 15000;

    public static void initialize(Context context, String applicationId, String clientKey) {
        LocalBackend.open(context, applicationId);
    }

    public static void setNetworkTimeout(int timeoutMillis) {
        networkTimeout = timeoutMillis;
    }

    /** Stand-in only, for tests: waits until the "InBackground" work queued so far has run (its callbacks are then
     * posted to the main looper); false if that took longer than timeoutMillis. */
    public static boolean awaitBackgroundWork(long timeoutMillis) {
        return LocalBackend.awaitIdle(timeoutMillis);
    }
}
