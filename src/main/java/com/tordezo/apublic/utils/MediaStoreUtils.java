/*
 * Connects app files to the shared MediaStore: it copies captured images and videos into app
 * folders under DCIM, lists a folder's media newest first as MediaItem records, and moves data
 * between content Uris and plain files. On Android 10 and later, inserts set RELATIVE_PATH and the
 * system creates the folder. On Android 9 and earlier they set the absolute DATA path, so
 * ensureAppDirs must create the folders first. queryAllMedia merges queryImages and queryVideos,
 * and the video query relies on MediaUtil.getVideoInfo for duration details. The path fields are
 * fixed when the class loads.
 */
package com.tordezo.apublic.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MediaStoreUtils {
    // APP文件保存路径
    public static String cameraSubDir = "/ACMECAM/Camera";
    public static String createSubDir = "/ACMECAM/Create";
    /**
     * Absolute DCIM paths used by ensureAppDirs and by the legacy branch of insertVideo;
     * insertImage builds its legacy path from cameraSubDir directly.
     */
    public static String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + cameraSubDir;
    public static String createPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + createSubDir;

    /**
     * Produces a stamp of eight date digits, an underscore and six time digits. This one instance
     * is shared by every generateFileName call.
     */
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

    // 创建App存储目录，仅用于Android 9及以下
    public static void ensureAppDirs() {
        // Android 10 and later create folders through RELATIVE_PATH on insert, so only legacy
        // devices need them made in advance.
        if (isLegacyStorage()) {
            AppPaths.ensureDir(cameraPath);
            AppPaths.ensureDir(createPath);
        }
    }

    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    // 从指定路径拷贝图片数据到相册中DCIM下的应用目录，并返回uri的索引
    public static Uri insertImage(ContentResolver resolver, String sorcePath) {
        // Keeps the source file name and always declares image/jpeg. Returns the new content Uri,
        // or null when the insert is refused or the copy throws; in that case the row just created
        // is deleted, so no empty entry lingers in the gallery.
        String fileName = new File(sorcePath).getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + cameraSubDir);
        else
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + cameraSubDir + File.separator + fileName);

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try (InputStream is = new FileInputStream(sorcePath);
                 OutputStream os = resolver.openOutputStream(uri)) {
                if (os != null) {
                    byte[] buffer = new byte[1024 * 100];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        os.flush();
                    }
                    os.close();
                }
                is.close();
            } catch (Exception e) {
                resolver.delete(uri, null, null);
                uri = null;
            }
        }

        return uri;
    }

    // 从指定路径拷贝视频数据到相册中DCIM下的应用目录，并返回uri的索引
    public static Uri insertVideo(ContentResolver resolver, String sorcePath) {
        // Unlike insertImage, the name is a fresh Capture_ timestamp rather than the source name,
        // and the target is the Create folder instead of Camera.
        String fileName = generateFileName(false);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + createSubDir);
        else
            values.put(MediaStore.Video.Media.DATA, createPath + File.separator + fileName);

        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try (InputStream is = new FileInputStream(sorcePath);
                 OutputStream os = resolver.openOutputStream(uri)) {
                if (os != null) {
                    byte[] buffer = new byte[1024 * 100];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        os.flush();
                    }
                    os.close();
                }
                is.close();
            } catch (Exception e) {
                resolver.delete(uri, null, null);
                uri = null;
            }
        }
        return uri;
    }

    /**
     * Returns items with only uri, path and dateAdded filled, newest first. The DATA LIKE test is
     * a prefix match, so "/x/Camera" also matches "/x/Camera2/a.jpg", and any '%' or '_' in path
     * acts as a wildcard.
     */
    public static ArrayList<MediaItem> queryImages(ContentResolver resolver, String path) {
        ArrayList<MediaItem> imageItems = new ArrayList<>();
        String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION};
        String imgSelection = MediaStore.Images.Media.DATA + " like ?";
        // %% in the format is a literal %, so "/sdcard/DCIM" becomes the pattern "/sdcard/DCIM%".
        String[] imageSelectionArgs = {String.format("%s%%", path)};
        Cursor imgCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, imgSelection, imageSelectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // moveToFirst is false for an empty result, so no rows yields an empty list; the cursor is
        // still closed below.
        if ((imgCursor != null) && imgCursor.moveToFirst()) {
            for (int i = 0; i < imgCursor.getCount(); i++) {
                MediaItem mediaItem = new MediaItem();
                long id = imgCursor.getLong(imgCursor.getColumnIndex(MediaStore.Images.Media._ID));
                mediaItem.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                mediaItem.path = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                mediaItem.dateAdded = imgCursor.getLong(imgCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                int width = imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                int height = imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                int size = imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                int rotation = imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                imageItems.add(mediaItem);
                imgCursor.moveToNext();
            }
        }
        if (imgCursor != null) {
            imgCursor.close();
        }

        return imageItems;
    }

    /**
     * Runs the same prefix query as queryImages, but each row also opens its file descriptor and
     * passes it to MediaUtil.getVideoInfo to fill info, durationText and durationMillis. A
     * descriptor that cannot be opened is passed as null. If getVideoInfo returns null, the three
     * fields keep their defaults of null, null and 0.
     */
    public static ArrayList<MediaItem> queryVideos(ContentResolver resolver, String path) {
        ArrayList<MediaItem> videoItems = new ArrayList<>();
        String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.SIZE};
        String vidSelection = MediaStore.Video.Media.DATA + " like ?";
        String[] vidSelectionArgs = {String.format("%s%%", path)};
        Cursor vidCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, vidSelection, vidSelectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC");

        if ((vidCursor != null) && vidCursor.moveToFirst()) {
            for (int i = 0; i < vidCursor.getCount(); i++) {
                MediaItem mediaItem = new MediaItem();
                long id = vidCursor.getLong(vidCursor.getColumnIndex(MediaStore.Video.Media._ID));
                mediaItem.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                mediaItem.path = vidCursor.getString(vidCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                mediaItem.dateAdded = vidCursor.getLong(vidCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                int height = vidCursor.getInt(vidCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));

                ParcelFileDescriptor pfd = null;
                try {
                    pfd = resolver.openFileDescriptor(mediaItem.uri, "rw");
                } catch (Exception ex) {
                    Log.d("MediaStoreUtils", "异常了:" + ex.getMessage());
                    ex.printStackTrace();
                }
                Pair<String, Long> durationInfo;
                try {
                    durationInfo = MediaUtil.getVideoInfo(pfd != null ? pfd.getFileDescriptor() : null);
                } finally {
                    try {
                        if (pfd != null) pfd.close();
                    } catch (Exception ignored) {
                    }
                }

                if (durationInfo != null) {
                    // For durationInfo.second = 90,000,000, duration is 90,000. durationText is
                    // "01:30" (90,000 / 1000 = 90, giving 1 and 30), and durationMillis is 90,000.
                    long duration = durationInfo.second / 1000;
                    mediaItem.info = durationInfo.first;
                    mediaItem.durationText = String.format("%02d:%02d", duration / 1000 / 60, duration / 1000 % 60);
                    mediaItem.durationMillis = duration;
                }
                videoItems.add(mediaItem);
                vidCursor.moveToNext();
            }
        }
        if (vidCursor != null) {
            vidCursor.close();
        }

        return videoItems;
    }

    // 获取制定目录的所有图片和视频数据
    public static ArrayList<MediaItem> queryAllMedia(ContentResolver resolver, String dir) {
        // Both lists are already newest first, but appending puts every image before every video,
        // so the union is re-sorted by dateAdded to interleave them by time.
        ArrayList<MediaItem> mediaItems = new ArrayList<>();

        ArrayList<MediaItem> imageItems = queryImages(resolver, dir);
        ArrayList<MediaItem> videoItems = queryVideos(resolver, dir);

        mediaItems.addAll(imageItems);
        mediaItems.addAll(videoItems);

        try {
            Collections.sort(mediaItems, new Comparator<MediaItem>() {
                public int compare(MediaItem o, MediaItem o2) {
                    // o2 comes first for descending order; Long.compare avoids the overflow that
                    // subtracting two longs could cause.
                    return Long.compare(o2.dateAdded, o.dateAdded);
                }
            });
        } catch (Exception ignored) {
        }
        return mediaItems;
    }

    public static void deleteMedia(ContentResolver resolver, Uri uri) {
        resolver.delete(uri, null, null);
    }

    /**
     * Opens the Uri read-write and returns only the raw descriptor, or null after logging when it
     * cannot be opened.
     */
    public static FileDescriptor getFileDescriptor(ContentResolver resolver, Uri uri) {
        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "rw");
            return pfd != null ? pfd.getFileDescriptor() : null;
        } catch (Exception ex) {
            Log.d("MediaStoreUtils", "异常了:" + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    // 生成图片和视频的文件名
    public static String generateFileName(boolean isImage) {
        // Images get CAP_<stamp>.jpg and videos Capture_<stamp>.mp4. The stamp has one-second
        // resolution, so two calls in the same second return the same name.
        if (isImage) {
            return "CAP_" + fileNameFormat.format(System.currentTimeMillis()) + ".jpg";
        } else {
            return "Capture_" + fileNameFormat.format(System.currentTimeMillis()) + ".mp4";
        }
    }

    // 将ContentUri对应的文件拷贝到对应path路径下
    // Returns false when the uri cannot be read or the copy fails.
    public static boolean copyUriToFile(ContentResolver resolver, Uri uri, String path) {
        // Any file at path is deleted first, then the Uri's content is streamed in 100 KB chunks.
        // If openInputStream returns null, an empty file is still created at path and false is
        // returned.
        File tempFile = new File(path);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        try (InputStream is = resolver.openInputStream(uri);
             OutputStream os = new FileOutputStream(path)) {

            if (is != null) {
                byte[] buffer = new byte[1024 * 100];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
                is.close();
            }

            os.close();
            return is != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    // 根据ContentUri获取文件路径
    public static String getPathFromUri(Uri uri, ContentResolver resolver) {
        // Reads the DATA column, which has the same name for images and videos, from the first
        // row. No cursor or no rows returns an empty string, not null.
        String path = "";

        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = resolver.query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(proj[0]));
            }
            cursor.close();
        }

        return path;
    }
}
