/*
 * Pairs one playback media item with whether it is currently selected.
 */
package com.tordezo.apublic.event;

import com.tordezo.apublic.playback.model.MediaItem;

public class MediaSelection {
    public MediaItem media;
    public boolean selected;

    public MediaSelection(MediaItem media, boolean selected) {
        this.media = media;
        this.selected = selected;
    }
}
