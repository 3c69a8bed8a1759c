/* Stand-in for the LanSong video editor SDK (not served): LanSongMergeAV cuts, joins and mixes media.
 * The SDK does this with its own native ffmpeg; this stand-in hands each job to Debian's `ffmpeg` on PATH
 * (ProcessBuilder) and, like the SDK, returns the path of the new file in LanSongFileUtil.TMP_DIR, or null
 * when the job fails. */
package com.lansosdk.videoeditor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanSongMergeAV {

    /** Cuts durSec seconds of src from startSec on, re-encoded (H.264/AAC) so the cut is exact and not on a key frame. */
    public String executeCutVideo(String src, int startSec, int durSec) {
        return ffmpeg(".mp4", "-ss", String.valueOf(startSec), "-t", String.valueOf(durSec), "-i", src,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac");
    }

    /** Joins the files in order (ffmpeg concat demuxer, stream copy); null if any input is null. */
    public String executeConcatMP4(String[] paths) {
        return concat(paths);
    }

    /** Cuts durSec seconds of an audio file from startSec on, as AAC in .m4a (ready to mux into an mp4). */
    public String executeCutAudio(String audio, long startSec, float durSec) {
        return ffmpeg(".m4a", "-ss", String.valueOf(startSec), "-t", String.valueOf(durSec), "-i", audio,
                "-vn", "-c:a", "aac");
    }

    /** Puts the audio under the video's picture (video copied, audio as AAC, cut to the shorter one). */
    public String mergeAudioVideo(String audio, String video) {
        return ffmpeg(".mp4", "-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-shortest");
    }

    static String concat(String[] paths) {
        if (paths == null || paths.length == 0) {
            return null;
        }
        File list = null;
        try {
            list = new File(LanSongFileUtil.newTmpFile("concat", ".txt"));
            try (Writer w = new FileWriter(list)) {
                for (String p : paths) {
                    if (p == null) {
                        return null;
                    }
                    w.write("file '" + new File(p).getAbsolutePath().replace("'", "'\\''") + "'\n");
                }
            }
            return ffmpeg(".mp4", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), "-c", "copy");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (list != null) {
                list.delete();
            }
        }
    }

    /** Runs `ffmpeg -y <args> <new tmp file>`; the file's path on success, else null (file removed). */
    static String ffmpeg(String suffix, String... args) {
        String out;
        try {
            out = LanSongFileUtil.newTmpFile("lansong", suffix);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out);
        boolean ok = false;
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String log = readAll(p.getInputStream());
            ok = p.waitFor() == 0 && new File(out).length() > 0;
            if (!ok) {
                System.out.println("LanSongMergeAV: ffmpeg failed: " + cmd + "\n" + log);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!ok) {
            new File(out).delete();
            return null;
        }
        return out;
    }

    static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            sb.append(new String(buf, 0, n));
        }
        return sb.toString();
    }
}
