/*
 * Event payload that pairs a success flag with the MediaItem an action produced; both fields are
 * public and mutable.
 */
package com.tordezo.idol.event;

import com.tordezo.apublic.utils.MediaItem;

public class ActionResult {
    public boolean success;
    public MediaItem result;

    public ActionResult(boolean success, MediaItem item) {
        this.success = success;
        this.result = item;
    }
}
