/* Stand-in for the LanSong video editor SDK (not served): LanSongFileUtil, the SDK's file helper.
 * TMP_DIR is the folder the SDK writes its outputs to; deleteFile removes a file. */
package com.lansosdk.videoeditor;

import java.io.File;
import java.io.IOException;

public class LanSongFileUtil {

    /** Folder for the SDK's output files (assigned by the app). */
    public static String TMP_DIR;

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** A new, empty file in TMP_DIR (or the JVM temp dir while TMP_DIR is unset) for an output. */
    static String newTmpFile(String prefix, String suffix) throws IOException {
        File dir = TMP_DIR != null ? new File(TMP_DIR) : null;
        if (dir != null) {
            dir.mkdirs();
        }
        return File.createTempFile(prefix, suffix, dir).getAbsolutePath();
    }
}
