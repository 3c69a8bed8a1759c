package com.tordezo.apublic.b.contract;

import com.tordezo.apublic.b.model.MediaItem;

/**
 * Receives clicks on items and changes to the item list by position.
 */
public interface PreviewItemListener {
    void onItemClick(MediaItem mediaItem);

    void onItemRemoved(int position);

    void onItemInserted(int position);

    void clearItems();
}
