/*
 * Keeps the grouped media map behind the preview section and answers queries over it: which items
 * are selected, the flat list of all items, and the removal or update of items in any group.
 * Selection is read from each item's downloaded flag, the same flag the adapter toggles. The map
 * is whatever setGroupedItems last handed in, held by reference, so changes made here are seen by
 * every other holder of that map.
 */
package com.tordezo.apublic.playback;

import android.content.Context;

import com.tordezo.apublic.playback.contract.PreviewContract;
import com.tordezo.apublic.playback.model.MediaItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PlaybackData implements PreviewContract.PreviewSection, Serializable {
    private Context mContext;
    /**
     * Ordered by the keys' natural ordering until setGroupedItems replaces it.
     */
    private TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> groupedItems = new TreeMap<>();

    @Override
    public void attach(Context context) {
        this.mContext = context;
    }

    @Override
    public void bind(ShowMode viewFilter) {

    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public int getPosition() {
        // Returns the number of selected items across all groups, the same count as the size of
        // the list that getSelectedItems builds.
        int itemCount = 0;
        if (groupedItems != null) {
            Iterator ii = groupedItems.entrySet().iterator();
            while (ii.hasNext()) {
                Map.Entry pairs = (Map.Entry) ii.next();
                List<MediaItem> items = (List<MediaItem>) pairs.getValue();
                for (MediaItem item : items) {
                    if (item.downloaded) itemCount++;
                }
            }
        }
        return itemCount;
    }

    public List<MediaItem> getSelectedItems() {
        List<MediaItem> selectedItems = new ArrayList<>();
        // Unlike getPosition, this expects groupedItems to be non-null.
        Iterator ii = groupedItems.entrySet().iterator();
        while (ii.hasNext()) {
            Map.Entry pairs = (Map.Entry) ii.next();
            List<MediaItem> items = (List<MediaItem>) pairs.getValue();
            for (MediaItem item : items) {
                if (item.downloaded) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    @Override
    public ArrayList<MediaItem> getItems() {
        // Concatenates the groups in map iteration order and skips null lists.
        ArrayList<MediaItem> items = new ArrayList<>();
        for (Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>> entry : groupedItems.entrySet()) {
            List<MediaItem> sectionItems = entry.getValue();
            if (sectionItems != null) {
                items.addAll(sectionItems);
            }
        }
        return items;
    }

    public void setGroupedItems(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> groupedItems) {
        this.groupedItems = groupedItems;
    }

    public void removeItem(MediaItem mediaItem) {
        // Removes every item equal to mediaItem from every group. The iterator's own remove avoids
        // ConcurrentModificationException, and groups that become empty stay in the map.
        for (List<MediaItem> items: groupedItems.values()) {
            Iterator<MediaItem> i = items.iterator();
            while (i.hasNext()) {
                MediaItem item = i.next();
                if (item.equals(mediaItem)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Matches on localPath rather than equals and sets useRemoteUrl and the saved copy's uri on
     * each match. Every item needs a non-null localPath.
     */
    public void markSelected(MediaItem mediaItem) {
        for (List<MediaItem> items: groupedItems.values()) {
            Iterator<MediaItem> i = items.iterator();
            while (i.hasNext()) {
                MediaItem item = i.next();
                if (item.localPath.equals(mediaItem.localPath)) {
                    item.uri = mediaItem.uri;
                    item.useRemoteUrl = true;
                }
            }
        }
    }

    public void removeItems(LinkedList<MediaItem> items) {
        // Removes each given item in turn, rescanning all groups for each one.
        for (MediaItem item : items) {
            removeItem(item);
        }
    }
}
