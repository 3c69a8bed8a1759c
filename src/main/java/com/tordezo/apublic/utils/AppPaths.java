package com.tordezo.apublic.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * App directories (set by init) and the device's HTTP bases (settings, see NetConfig).
 */
public class AppPaths {
    /**
     * App cache directory, ending with a separator.
     */
    public static String cacheDir;
    /**
     * Where the camera writes captured photos (shared through the FileProvider).
     */
    public static File photoDir;

    /**
     * Device photos and videos; list paths are appended after a "/".
     */
    public static String MEDIA_URL = NetConfig.setting("MEDIA_URL", "http://" + NetConfig.HOST + "/SD0/TORDEZO");
    /**
     * Device panoramas and their frames.
     */
    public static String PANORAMA_URL = NetConfig.setting("PANORAMA_URL", "http://" + NetConfig.HOST + "/SD0/PANORAMA");
    /**
     * Root of the mimo camera's card.
     */
    public static String MEDIA_BASE = NetConfig.setting("MEDIA_BASE", "http://" + NetConfig.HOST);

    public static void init(Context context) {
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        cacheDir = cache.getAbsolutePath() + File.separator;
        File photos = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (photos == null) {
            photos = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        photoDir = photos;
        ensureDir(cacheDir);
        ensureDir(photoDir.getAbsolutePath());
    }

    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
