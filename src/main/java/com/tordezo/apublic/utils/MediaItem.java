/*
 * Serializable record for one image or video listed by MediaStoreUtils. Its helpers match items by
 * info and format, or by path, and need the compared strings to be non-null.
 */
package com.tordezo.apublic.utils;

import android.net.Uri;

import java.io.Serializable;

/**
 * 媒体记录数据
 */
public class MediaItem implements Serializable {
    public Uri uri;
    public String path;
    public String info;
    public String durationText;
    public long durationMillis;
    public long dateAdded;
    public int format;
    public int serial;
    public boolean isVideo;

    public boolean isSameInfoAndFormat(MediaItem another) {
        return (info.equals(another.info) && (format == another.format));
    }

    public boolean isSamePath(MediaItem another) {
        return (path.equals(another.path));
    }
}
