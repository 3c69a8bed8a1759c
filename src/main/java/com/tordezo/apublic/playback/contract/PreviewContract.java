/*
 * Defines a section that takes a Context and a ShowMode and exposes its items, position and
 * expanded state. Also defines a view that shows grouped media sections and a loading state, and
 * that supplies its ShowMode.
 */
package com.tordezo.apublic.playback.contract;

import com.tordezo.apublic.playback.MediaManager;
import com.tordezo.apublic.playback.ShowMode;
import com.tordezo.apublic.playback.model.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface PreviewContract {
    interface PreviewSection extends ContextAttachable{
        void bind(ShowMode modeController);

        ArrayList<MediaItem> getItems();
        int getPosition();
        boolean isExpanded();
    }

    interface PreviewSectionView {
        void setSections(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> groups);

        ShowMode getController();

        void showLoading();

        void hideLoading();
    }
}
