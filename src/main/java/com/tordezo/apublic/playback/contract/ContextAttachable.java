/*
 * Lets a component receive an Android Context after it is created.
 */
package com.tordezo.apublic.playback.contract;

import android.content.Context;

public interface ContextAttachable {
    void attach(Context context);
}
