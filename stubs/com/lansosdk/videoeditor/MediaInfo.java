/* Stand-in for the LanSong video editor SDK (not served): MediaInfo reads a media file's video facts.
 * The SDK reads them with its native ffmpeg; this stand-in asks Debian's `ffprobe` on PATH in prepare(). */
package com.lansosdk.videoeditor;

import java.io.File;
import java.io.IOException;

public class MediaInfo {

    private final String filePath;
    private int width;
    private int height;
    /** Video stream duration in seconds (the container's if the stream gives none). */
    public float vDuration;
    /** Average video frame rate, frames per second. */
    public float vFrameRate;

    public MediaInfo(String path) {
        this.filePath = path;
    }

    /** The flag (the SDK's log switch) changes nothing here. */
    public MediaInfo(String path, boolean flag) {
        this(path);
    }

    /** Probes the file; true when it has a readable video stream. */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        String out;
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height,avg_frame_rate,r_frame_rate,duration:format=duration",
                    "-of", "default=noprint_wrappers=1", filePath).redirectErrorStream(true).start();
            out = LanSongMergeAV.readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        float streamDuration = -1, formatDuration = -1, avgRate = 0, rRate = 0;
        int durations = 0;
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            switch (key) {
                case "width":
                    width = parseInt(value);
                    break;
                case "height":
                    height = parseInt(value);
                    break;
                case "avg_frame_rate":
                    avgRate = parseRate(value);
                    break;
                case "r_frame_rate":
                    rRate = parseRate(value);
                    break;
                case "duration":
                    // the stream's entry (N/A when unknown) comes before the container's
                    if (durations++ == 0) {
                        streamDuration = parseFloat(value);
                    } else {
                        formatDuration = parseFloat(value);
                    }
                    break;
            }
        }
        vFrameRate = avgRate > 0 ? avgRate : rRate;
        vDuration = streamDuration > 0 ? streamDuration : Math.max(formatDuration, 0);
        return width > 0 && height > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static float parseRate(String s) {
        int slash = s.indexOf('/');
        if (slash < 0) {
            return Math.max(parseFloat(s), 0);
        }
        float num = parseFloat(s.substring(0, slash));
        float den = parseFloat(s.substring(slash + 1));
        return den > 0 && num > 0 ? num / den : 0;
    }
}
