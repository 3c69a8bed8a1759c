/*
 * Callbacks for clicks on a media item and for inserting, removing or clearing items by position.
 */
package com.tordezo.apublic.playback.contract;

import com.tordezo.apublic.playback.model.MediaItem;

public interface PreviewItemListener {
    void onItemClick(MediaItem mediaItem);

    void onItemRemoved(int position);

    void onItemInserted(int position);

    void clearItems();
}
