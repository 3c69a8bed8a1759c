/*
 * Keeps one shared catalogue of camera media read through MediaStoreUtils, sorted into image and
 * video groups. loadMedia must run before getGroupedMedia: it empties the stored maps, turns each
 * query row into a playback MediaItem, derives a timestamp description from the file name, and
 * files the item under a MediaGroupKey. Both maps are TreeMaps ordered by MediaGroupComparator,
 * which compares only the leading date of the key, so items whose descriptions share a date land
 * in one list, newest day first. getGroupedMedia merges the two maps into a fresh map, with images
 * before videos within a day.
 */
package com.tordezo.apublic.playback;

import android.content.ContentResolver;
import android.text.format.DateFormat;

import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.utils.MediaStoreUtils;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MediaManager {
    /**
     * Every item converted by the latest loadMedia call, images and videos together, in query
     * order.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Lookups go through the comparator, so keys match on the parsed day, not on equals or
     * hashCode.
     */
    private Map<MediaGroupKey, List<MediaItem>> videoGroups =
            new TreeMap<>(new MediaGroupComparator());
    private Map<MediaGroupKey, List<MediaItem>> imageGroups =
            new TreeMap<>(new MediaGroupComparator());
    /**
     * Guards the filling and merging of imageGroups and videoGroups.
     */
    private Object lock = new Object();

    private static MediaManager instance ;

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    synchronized   public  static MediaManager getInstance (){
        if (instance == null){
            instance = new MediaManager();
        }
        return instance;
    }


    public void loadMedia(ContentResolver resolver) {
        //queryAll video and image
        mediaItems.clear();

        // Clearing first makes each call rebuild the groups from scratch instead of adding
        // duplicates.
        imageGroups.clear();
        videoGroups.clear();

        ArrayList<com.tordezo.apublic.utils.MediaItem> items = MediaStoreUtils.queryAllMedia(resolver,MediaStoreUtils.cameraPath);
        for (int i = 0; i < items.size(); i++) {
            com.tordezo.apublic.utils.MediaItem item = items.get(i);
            MediaItem aItem = new MediaItem();
            aItem.url = item.path;
            aItem.uri = item.uri;
            File imageFile = new File(item.path);
            String imageName = imageFile.getName();
            try {
                // turn a file name such as yyyyMMddHHmmss... into "yyyy-MM-dd HH:mm:ss"
                StringBuilder builder = new StringBuilder(imageName);
                // For a name in the form yyyyMMddHHmmss followed by an extension, inserts at 4, 7,
                // 10, 13 and 16 give the 19 characters yyyy-MM-dd HH:mm:ss. A name shorter than 14
                // characters makes an insert or the substring throw, and the catch uses the
                // current time instead; longer names pass whether or not they are digits.
                builder.insert(4, "-");
                builder.insert(7, "-");
                builder.insert(10, " ");
                builder.insert(13, ":");
                builder.insert(16, ":");
                aItem.description = builder.substring(0, 19);
            } catch (Exception e) {
                long cur = System.currentTimeMillis();
                CharSequence charSequence = DateFormat.format("yyyy-MM-dd HH:mm:ss", cur);
                aItem.description = charSequence.toString();
            }
            final String imageSuffix = "JPG";
            // Only paths ending in "JPG", in any case, count as images; every other path is
            // treated as video.
            if (item.path.toUpperCase(Locale.ROOT).endsWith(imageSuffix)){
                //image media
                aItem.mediaType = MediaItem.MediaType.TYPE_IMG;
                synchronized (lock){
                    // The description becomes the key's day, since the constructor order is
                    // source, kind, day; the comparator's date parse ignores the time it carries.
                    MediaGroupKey groupKey = new MediaGroupKey(aItem.tag,aItem.extra,aItem.description);
                    // containsKey uses the comparator, so any earlier item of the same day
                    // matches, and the stored key keeps that first item's full timestamp.
                    if (imageGroups.containsKey(groupKey)){
                        List<MediaItem> items1 = imageGroups.get(groupKey);
                        items1.add(aItem);
                    }else {
                        List<MediaItem> items1 = new ArrayList<>();
                        items1.add(aItem);
                        imageGroups.put(groupKey,items1);
                    }
                }
            }else {//video
                aItem.mediaType = MediaItem.MediaType.TYPE_VIDEO;
                // Narrows the duration in milliseconds to int; values above Integer.MAX_VALUE,
                // about 24.8 days, wrap around.
                aItem.sortOrder = (int) item.durationMillis;
                synchronized (lock){
                    MediaGroupKey groupKey = new MediaGroupKey(aItem.tag,aItem.extra,aItem.description);
                    if (videoGroups.containsKey(groupKey)){
                        List<MediaItem> items1 = videoGroups.get(groupKey);
                        items1.add(aItem);
                    }else {
                        List<MediaItem> items1 = new ArrayList<>();
                        items1.add(aItem);
                        videoGroups.put(groupKey,items1);
                    }
                }
            }
            mediaItems.add(aItem);
        }
    }


    /**
     * Builds a new map on each call, so callers can add or remove days without touching the stored
     * groups.
     */
    public TreeMap<MediaGroupKey,List<MediaItem>> getGroupedMedia(){
        TreeMap<MediaGroupKey,List<MediaItem>> groupedMedia = new TreeMap<>(new MediaGroupComparator());
        synchronized (lock){
            // copy the image lists so that merging videos does not change the stored groups
            for (Map.Entry<MediaGroupKey,List<MediaItem>> entryImage : imageGroups.entrySet()){
                groupedMedia.put(entryImage.getKey(),new ArrayList<>(entryImage.getValue()));
            }
            for (Map.Entry<MediaGroupKey,List<MediaItem>> entryVideo : videoGroups.entrySet()){
                // A video day that matches an image day is appended after that day's images.
                if (groupedMedia.containsKey(entryVideo.getKey())){
                    groupedMedia.get(entryVideo.getKey()).addAll(entryVideo.getValue());
                }else {
                    if (entryVideo.getValue().size() > 0){
                        // Video-only days get the stored list itself, not a copy, so edits to it
                        // through the returned map reach videoGroups; empty lists are skipped.
                        groupedMedia.put(entryVideo.getKey(),entryVideo.getValue());
                    }
                }
            }
        }
        return groupedMedia;
    }

    /**
     * Returns the raw query rows and leaves the stored groups as they are.
     */
    public ArrayList<com.tordezo.apublic.utils.MediaItem> queryMedia(ContentResolver resolver){
        return MediaStoreUtils.queryAllMedia(resolver,MediaStoreUtils.cameraPath);
    }

    /**
     * Orders two texts by the date they start with, newest first. Dated texts come before undated
     * ones, and two undated texts compare as plain strings in ascending order.
     */
    static int compareNewestFirst(SimpleDateFormat format, String text1, String text2) {
        // Parsing from index 0 reads only the leading date and ignores anything after it; a failed
        // parse returns null rather than throwing.
        Date date1 = format.parse(text1, new ParsePosition(0));
        Date date2 = format.parse(text2, new ParsePosition(0));
        if (date1 != null && date2 != null) {
            // The reversed comparison puts later dates first.
            return date2.compareTo(date1);
        } else if (date1 != null) {
            return -1;
        } else if (date2 != null) {
            return 1;
        }
        return text1.compareTo(text2);
    }


    /**
     * Package-private, so code outside the package gets the instance only through getInstance.
     */
    MediaManager (){

    }

    /**
     * Identifies a media group; only day, secondaryKey and tertiaryKey take part in comparing and
     * equality.
     */
    public static class MediaGroupKey {
        public String source;

        /**
         *  media day, yyyy-MM-dd.
         */
        public String day;

        public String kind;

        public String secondaryKey;

        public String tertiaryKey;

        public MediaGroupKey (String source, String kind, String day){
            this.source = source;
            this.day = day;
            this.kind = kind;
        }

        @Override
        public int hashCode() {
            // Sums the hashes of the three strings, so source, day and kind must all be non-null
            // here.
            return source.hashCode()+day.hashCode()+kind.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj){
                return true;
            }
            if (obj == null) return false;
            if (obj instanceof MediaGroupKey){
                final MediaGroupKey other = (MediaGroupKey) obj;
                // Days must match exactly as strings, unlike the comparator, which matches on the
                // parsed date; the other two keys are checked only when this key's value is
                // non-null.
                if (!day.equals(other.day)) return false;
                if (secondaryKey != null){
                    if (!secondaryKey.equals(other.secondaryKey)) return false;
                }

                if (tertiaryKey != null){
                    if (!tertiaryKey.equals(other.tertiaryKey))return false;
                }
            }else {
                return false;
            }
            return true;
        }
    }

    /**
     * Raw Comparator: any argument that is not a MediaGroupKey fails with ClassCastException at
     * the cast.
     */
    public static class MediaGroupComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            return compareGroupKeys((MediaGroupKey) o1, (MediaGroupKey) o2);
        }

        /**
         * Compares by day (yyyy-MM-dd), newest first, then by the secondary and tertiary keys.
         */
        public int compareGroupKeys(MediaGroupKey key1,MediaGroupKey key2){
            int result = 0;
            // Creating a new format on each call means no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            result = compareNewestFirst(format, key1.day, key2.day);
            //if the first keys not compare out,use the other keys to compare.
            if (result == 0){
                // If either key lacks a secondaryKey, the day alone decides, so keys from the same
                // day compare equal; loadMedia leaves both extra keys null.
                if (key1.secondaryKey == null || key2.secondaryKey == null){
                    return result;
                }else {
                    if (key1.secondaryKey != null && key2.secondaryKey != null){
                        result = key1.secondaryKey.compareTo(key2.secondaryKey);
                    }
                    if (result == 0){
                        if (key1.tertiaryKey != null && key2.tertiaryKey != null){
                            result = key1.tertiaryKey.compareTo(key2.tertiaryKey);
                        }else {
                            // A null tertiaryKey sorts first: null against a set value gives -1,
                            // and the reverse gives 1.
                            if (key1.tertiaryKey == null && key2.tertiaryKey != null){
                                result = -1;
                            }
                            if (key2.tertiaryKey == null && key1.tertiaryKey != null){
                                result = 1;
                            }
                        }
                    }
                }
            }

            return result;
        }
    }

}
