/* Part of the stand-ins for the WF codec SDK (WF_VCodec / WF_ACodec over the vendor's native ffmpeg build,
 * not served): one Debian `ffmpeg` process on PATH used as a streaming decoder. Coded data goes to its stdin;
 * what it writes to stdout is collected, either as whole raw frames (video: frameSize() bytes each, the size
 * read from ffmpeg's "Output #0" stream line) or as a byte stream (audio PCM). */
package com.utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FfmpegPipe {
    private static final Pattern SIZE = Pattern.compile(", (\\d{2,5})x(\\d{2,5})");

    private final Process process;
    private final OutputStream stdin;
    private final boolean frames;
    private final LinkedList<byte[]> frameQueue = new LinkedList<>();
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private volatile int width;
    private volatile int height;
    private volatile boolean alive = true;

    /** inputArgs come before "-i pipe:0", outputArgs before "pipe:1". frames: collect I420 frames. */
    FfmpegPipe(List<String> inputArgs, List<String> outputArgs, boolean frames) throws IOException {
        this.frames = frames;
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostats", "-loglevel", "info"));
        cmd.addAll(inputArgs);
        cmd.addAll(Arrays.asList("-i", "pipe:0"));
        cmd.addAll(outputArgs);
        cmd.add("pipe:1");
        process = new ProcessBuilder(cmd).start();
        stdin = process.getOutputStream();
        Thread err = new Thread(new Runnable() {
            @Override
            public void run() {
                readErrors();
            }
        }, "ffmpeg-decoder-log");
        err.setDaemon(true);
        err.start();
        Thread out = new Thread(new Runnable() {
            @Override
            public void run() {
                readOutput();
            }
        }, "ffmpeg-decoder-out");
        out.setDaemon(true);
        out.start();
    }

    boolean write(byte[] data, int length) {
        if (!alive) {
            return false;
        }
        try {
            stdin.write(data, 0, length);
            stdin.flush();
            return true;
        } catch (IOException e) {
            alive = false;
            return false;
        }
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    /**
     * The newest decoded frame not taken yet (older ones are dropped, so a live picture does not fall
     * behind), waiting up to waitMs for one; null if none.
     */
    synchronized byte[] takeFrame(long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        while (frameQueue.isEmpty() && alive) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        byte[] newest = frameQueue.isEmpty() ? null : frameQueue.getLast();
        frameQueue.clear();
        return newest;
    }

    /** Up to max decoded bytes not taken yet (an even count, whole 16-bit samples), waiting up to waitMs. */
    synchronized byte[] takeBytes(int max, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        while (bytes.size() == 0 && alive) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        byte[] all = bytes.toByteArray();
        int n = Math.min(all.length, max) & ~1;
        bytes.reset();
        bytes.write(all, n, all.length - n);
        return Arrays.copyOf(all, n);
    }

    void close() {
        alive = false;
        try {
            stdin.close();
        } catch (IOException ignored) {
        }
        process.destroy();
    }

    private void readErrors() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            boolean output = false;
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("Output #0")) {
                    output = true;
                } else if (output && width == 0 && line.contains("Video:")) {
                    Matcher m = SIZE.matcher(line);
                    if (m.find()) {
                        height = Integer.parseInt(m.group(2));
                        width = Integer.parseInt(m.group(1));
                        synchronized (this) {
                            notifyAll();
                        }
                    }
                } else if (alive && line.contains("rror")) {
                    System.out.println("ffmpeg decoder: " + line);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private void readOutput() {
        try {
            InputStream in = process.getInputStream();
            if (frames) {
                synchronized (this) {
                    while (width == 0 && alive) {
                        wait(100);
                    }
                }
                int size = width * height * 3 / 2;
                while (alive) {
                    byte[] frame = new byte[size];
                    int got = 0;
                    while (got < size) {
                        int n = in.read(frame, got, size - got);
                        if (n < 0) {
                            throw new IOException("end");
                        }
                        got += n;
                    }
                    synchronized (this) {
                        // a decoder that is not read from keeps only the newest frames
                        if (frameQueue.size() >= 4) {
                            frameQueue.removeFirst();
                        }
                        frameQueue.addLast(frame);
                        notifyAll();
                    }
                }
            } else {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    synchronized (this) {
                        bytes.write(buf, 0, n);
                        notifyAll();
                    }
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
        alive = false;
        synchronized (this) {
            notifyAll();
        }
    }
}
