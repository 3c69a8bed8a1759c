/*
 * Holds one media entry as public mutable fields, and defines equality and hashing on mediaId and
 * url alone, so items that differ only in other fields compare equal.
 */
package com.tordezo.apublic.playback.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

/**
 * One photo, video or panorama shown in the preview. Tag, extra and remark start as empty strings,
 * not null.
 */
public class MediaItem implements Serializable {
    public enum MediaType {
        TYPE_IMG,
        TYPE_VIDEO,
        TYPE_PANO
    }

    public String fileName;
    public Uri uri;
    public MediaType mediaType;
    public String url;
    public String localPath;
    public String description;
    public int sortOrder;
    public int mediaId;
    public String tag = "";
    public String extra = "";
    public String remark = "";
    public boolean downloaded = false;
    public boolean useRemoteUrl;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a plain MediaItem.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        MediaItem otherObject = (MediaItem) obj;
        // Objects.equals counts two null urls as equal.
        if (this.mediaId == otherObject.mediaId && Objects.equals(this.url, otherObject.url)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items always share a hash
        // code.
        return Objects.hash(mediaId, url);
    }
}
