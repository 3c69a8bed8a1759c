/*
 * Static media helpers that scale bitmaps and read a video's duration, resolution label and cover
 * art through the platform metadata APIs. They also measure screen width and format milliseconds
 * as clock text. Each method that opens a MediaMetadataRetriever or MediaExtractor releases it in
 * a finally block. Many failure cases come back as 0, -1 or null rather than as exceptions.
 */
package com.tordezo.apublic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class MediaUtil {


    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Scales both axes by ratio, so 0.5 turns 200x100 into 100x50.
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself when nothing changes, and then it must not be
        // recycled. Otherwise the source is recycled, so callers must not use origin afterwards
        // unless it was the value returned.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Returns the duration in milliseconds from the file's metadata. It returns 0 when the file is
     * missing or any step throws, and -1 when the duration entry cannot be parsed.
     */
    public static long getVideoDuration(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(path);
                String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return parseDuration(time);
            } finally {
                retr.release();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Long.valueOf throws NumberFormatException for null or non-numeric text, and that exception
     * is caught, so such input yields -1.
     */
    public static long parseDuration(String duration) {
        long r = -1;
        try {
            r = Long.valueOf(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Width in pixels of the default display, read through the window manager.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static Pair<String, Long> getVideoInfo(FileDescriptor fd) {
        if (fd == null) {
            return null;
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(fd);
            int numTracks = mediaExtractor.getTrackCount();
            // use the first video track
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with video/ is examined, because the
                // method returns from inside the loop.
                if (mime.startsWith("video/")) {
                    int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    // 1080, 2.7k, 4k
                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                    int fps = 0;
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    String resolution = "";
                    // The label comes from height alone: 1080, 1520 and 2160 map to 1080P, 2.7K
                    // and 4K with the frame rate appended, so height 2160 at 30 fps gives 4K/30F.
                    // Any other height leaves the label empty, and a missing frame rate prints as
                    // 0F.
                    switch (height) {
                        case 1080:
                            resolution = "1080P/" + fps + "F";
                            break;
                        case 1520:
                            resolution = "2.7K/" + fps + "F";
                            break;
                        case 2160:
                            resolution = "4K/" + fps + "F";
                            break;
                    }
                    return new Pair<>(resolution, duration);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
        // Reached when the file has no video track or an IOException was caught.
        return null;
    }

    /**
     * Returns null when the file has no embedded picture. setDataSource errors propagate to the
     * caller, while errors from release are swallowed.
     */
    public static Bitmap getAlbumArt(File file) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());
            byte[] art = mmr.getEmbeddedPicture();
            Bitmap bitmap = null;
            if (art != null) {
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
            }
            return bitmap;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }
    }

    public static String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Rounds to the nearest second before splitting: 65,499 ms gives 65 s and prints 01:05,
        // and 3,725,400 ms gives 3725 s and prints 1:02:05, with hours shown only when non-zero.
        int totalSeconds = Math.round(timeMs / 1000f);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

}
