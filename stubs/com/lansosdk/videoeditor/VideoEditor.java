/* Stand-in for the LanSong video editor SDK (not served): VideoEditor, the SDK's command runner. Only the
 * concat the app uses is here; like LanSongMergeAV it hands the job to Debian's `ffmpeg` on PATH and returns
 * the new file's path in LanSongFileUtil.TMP_DIR, or null on failure. */
package com.lansosdk.videoeditor;

public class VideoEditor {

    /** Joins the mp4 files in order (ffmpeg concat demuxer, stream copy). */
    public String executeConcatMP4(String[] paths) {
        return LanSongMergeAV.concat(paths);
    }
}
