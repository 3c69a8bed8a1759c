/* Stand-in for the LanSong video editor SDK (LanSoEditor_common, native ffmpeg in .so files, not served):
 * the SDK's entry point. The real initSDK loads the native libraries; this stand-in has nothing to load,
 * because its cut/concat/mix work is handed to Debian's ffmpeg/ffprobe on PATH (see LanSongMergeAV). */
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {

    /** Gives the temporary folder a default (the app's cache dir) until the app sets LanSongFileUtil.TMP_DIR. */
    public static void initSDK(Context context) {
        if (LanSongFileUtil.TMP_DIR == null) {
            LanSongFileUtil.TMP_DIR = context.getCacheDir().getAbsolutePath();
        }
    }
}
