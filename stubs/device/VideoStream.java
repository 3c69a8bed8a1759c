/* Part of the device stand-in (DeviceStandIn, JDK only): the camera's live video session, the server side
 * of com.zennora.WF_NetAPI's sf:// transport (NetConfig.socketUrl = "sf://<host>:<port>").
 * Framing (the one WF_NetAPI documents): one TCP connection per app stream carrying records, little-endian
 * int32 kind, int32 type, int32 length, then length bytes. kind 0 = an AV frame (device to app; type repeats
 * the frame header's type), kind 1 = a control message `type`.
 * AV frame = the 24-byte com.zennora.FrameHeader (int32 type, int32 flags, int64 timestamp ms since the
 * stream started, int32 payload length, int32 reserved) + payload:
 *  - video: type 0x1C H.264 Annex B, one access unit per frame, flags 0 = key frame (IDR, with SPS/PPS in
 *    front), 1 = other. The pictures are an ffmpeg test pattern encoded by Debian's `ffmpeg` (libx264) when a
 *    size is first served; the clip loops.
 *  - audio: type 0x10007 G.711 A-law, flags 0 (mono, 8000 Hz), a 1 kHz tone made here, 40 ms a frame.
 * Control messages the device takes: 1 START_VIDEO (starts the frames), 3 STOP_VIDEO (stops them),
 * 5 GET_SOFT_AP_INFO (answered with 6: ssid[64] password[64] type flag, zero padded to 143 bytes),
 * 7 SET_SOFT_AP_INFO (same layout; answered with 8: one result byte, 0 = ok; the app sends neither 5 nor 7,
 * their ids are this stand-in's choice, one below the reply ids the app handles). send() pushes any other
 * message (e.g. 0x0045, "snapshot now") to every open session.
 * setSize() is the camera's video size: streams switch to it at once (the new clip starts with a key frame). */
package device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoStream {
    public static final int DEFAULT_PORT = 6060;
    static final int H264 = 0x1C, G711A = 0x10007;
    static final int START_VIDEO = 1, STOP_VIDEO = 3, GET_SOFT_AP = 5, GET_SOFT_AP_RESP = 6,
            SET_SOFT_AP = 7, SET_SOFT_AP_RESP = 8;
    private static final int FPS = 25, AUDIO_MS = 40, AUDIO_RATE = 8000, TONE_HZ = 1000;

    private final String host;
    private final int port;
    private ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Clip> clips = new HashMap<>();
    private volatile Clip clip;
    private volatile String ssid = System.getProperty("device.ssid", "DIVA_A1B2C3"), password = "12345678";

    /** On host:port; port 0 takes any free port. */
    public VideoStream(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** On 127.0.0.1, port 0 takes any free port. */
    public VideoStream(int port) {
        this("127.0.0.1", port);
    }

    /** On the host and port of -Dnetconfig.socketUrl when that is an sf:// URL, else on the device's host
     * and DEFAULT_PORT. */
    public VideoStream(String deviceHost) {
        this(sf() != null ? sf().getHost() : deviceHost, sf() != null ? sf().getPort() : DEFAULT_PORT);
    }

    private static URI sf() {
        String url = System.getProperty("netconfig.socketUrl");
        return url != null && url.startsWith("sf://") ? URI.create(url) : null;
    }

    /** Encodes the first clip (320x180, the device's 16:9) and listens; returns the port. */
    public int start() throws IOException {
        setSize(320, 180);
        server = new ServerSocket(port, 8, InetAddress.getByName(host));
        Thread t = new Thread(this::accept, "device-video-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** The URL the app opens (NetConfig.socketUrl). */
    public String url() {
        return "sf://" + host + ":" + server.getLocalPort();
    }

    public void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    /** The camera's video size from now on (encoded once per size). */
    public void setSize(int width, int height) throws IOException {
        String key = width + "x" + height;
        Clip c;
        synchronized (clips) {
            c = clips.get(key);
            if (c == null) {
                c = Clip.encode(width, height);
                clips.put(key, c);
            }
        }
        clip = c;
    }

    /** Sends control message `type` to every open session. */
    public void send(int type, byte[] data) {
        for (Session s : sessions) {
            s.write(1, type, data);
        }
    }

    /** Sessions sending frames now. */
    public int streaming() {
        int n = 0;
        for (Session s : sessions) {
            n += s.streaming ? 1 : 0;
        }
        return n;
    }

    /** Control message types received so far, in order. */
    public List<Integer> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                Session s = new Session(socket);
                sessions.add(s);
                Thread t = new Thread(s::read, "device-video-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    byte[] softApInfo() {
        byte[] info = new byte[143];
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8), p = password.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(s, 0, info, 0, Math.min(63, s.length));
        System.arraycopy(p, 0, info, 64, Math.min(63, p.length));
        return info;
    }

    private class Session {
        final Socket socket;
        final OutputStream out;
        volatile boolean streaming;
        Thread sender;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[12];
                while (true) {
                    in.readFully(head);
                    ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    int kind = bb.getInt(), type = bb.getInt(), length = bb.getInt();
                    byte[] data = new byte[length];
                    in.readFully(data);
                    if (kind == 1) {
                        received.add(type);
                        message(type, data);
                    }
                }
            } catch (IOException e) {
                // the app closed the stream
            }
            close();
            sessions.remove(this);
        }

        void message(int type, byte[] data) {
            if (type == START_VIDEO && !streaming) {
                streaming = true;
                DeviceStandIn.tell("video: streaming to " + socket.getRemoteSocketAddress());
                sender = new Thread(this::stream, "device-video-frames");
                sender.setDaemon(true);
                sender.start();
            } else if (type == STOP_VIDEO) {
                stop();
            } else if (type == GET_SOFT_AP) {
                write(1, GET_SOFT_AP_RESP, softApInfo());
            } else if (type == SET_SOFT_AP) {
                if (data.length >= 128) {
                    ssid = cString(data, 0);
                    password = cString(data, 64);
                }
                write(1, SET_SOFT_AP_RESP, new byte[]{(byte) (data.length >= 128 ? 0 : 1)});
            }
        }

        /** Video at FPS and audio every AUDIO_MS, both stamped with ms since START_VIDEO. */
        void stream() {
            long t0 = System.currentTimeMillis();
            Clip c = null;
            int frame = 0;
            long videoFrames = 0, audioFrames = 0, sample = 0;
            while (streaming) {
                long now = System.currentTimeMillis() - t0;
                long nextVideo = videoFrames * 1000 / FPS, nextAudio = audioFrames * AUDIO_MS;
                if (now >= nextVideo) {
                    if (c != clip) {
                        c = clip;
                        frame = 0;
                    }
                    write(0, H264, frame(H264, c.key[frame] ? 0 : 1, nextVideo, c.frames[frame]));
                    frame = (frame + 1) % c.frames.length;
                    videoFrames++;
                } else if (now >= nextAudio) {
                    byte[] alaw = new byte[AUDIO_RATE * AUDIO_MS / 1000];
                    for (int i = 0; i < alaw.length; i++, sample++) {
                        alaw[i] = alaw((int) (8000 * Math.sin(2 * Math.PI * TONE_HZ * sample / AUDIO_RATE)));
                    }
                    write(0, G711A, frame(G711A, 0, nextAudio, alaw));
                    audioFrames++;
                } else {
                    try {
                        Thread.sleep(Math.max(1, Math.min(nextVideo, nextAudio) - now));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        void write(int kind, int type, byte[] data) {
            ByteBuffer bb = ByteBuffer.allocate(12 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(kind).putInt(type).putInt(data.length).put(data);
            try {
                synchronized (out) {
                    out.write(bb.array());
                    out.flush();
                }
            } catch (IOException e) {
                streaming = false;
            }
        }

        void stop() {
            if (streaming) {
                DeviceStandIn.tell("video: stopped for " + socket.getRemoteSocketAddress());
            }
            streaming = false;
        }

        void close() {
            stop();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static byte[] frame(int type, int flags, long timestamp, byte[] payload) {
        return ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(type).putInt(flags).putLong(timestamp).putInt(payload.length).putInt(0)
                .put(payload).array();
    }

    static String cString(byte[] b, int offset) {
        int end = offset;
        while (end < offset + 64 && b[end] != 0) {
            end++;
        }
        return new String(b, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** ITU-T G.711 A-law of a 16-bit sample. */
    static byte alaw(int pcm) {
        int sign = pcm >= 0 ? 0x80 : 0;
        int v = Math.min(pcm >= 0 ? pcm : -pcm - 1, 32767) >> 3;
        int code;
        if (v < 32) {
            code = v >> 1;
        } else {
            int exponent = 1;
            while (v >= 64 && exponent < 7) {
                v >>= 1;
                exponent++;
            }
            code = (exponent << 4) | ((v >> 1) & 0x0f);
        }
        return (byte) ((sign | code) ^ 0x55);
    }

    /** A looping H.264 test-pattern clip: 2 s at FPS, a key frame each second, split into access units. */
    static class Clip {
        byte[][] frames;
        boolean[] key;

        static Clip encode(int width, int height) throws IOException {
            Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-f", "lavfi",
                    "-i", "testsrc=size=" + width + "x" + height + ":rate=" + FPS, "-t", "2",
                    "-c:v", "libx264", "-preset", "veryfast", "-crf", "30", "-profile:v", "baseline",
                    "-g", String.valueOf(FPS), "-bf", "0", "-threads", "1", "-x264-params", "repeat-headers=1",
                    "-pix_fmt", "yuv420p", "-f", "h264", "pipe:1")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            p.getOutputStream().close();
            byte[] h264 = readAll(p.getInputStream());
            try {
                if (p.waitFor() != 0 || h264.length == 0) {
                    throw new IOException("ffmpeg could not encode the " + width + "x" + height + " test clip");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return split(h264);
        }

        /** Annex B to access units: a new one starts at an AUD/SPS/PPS/SEI after a picture's slices, or at
         * a slice whose first_mb_in_slice is 0. */
        static Clip split(byte[] h264) {
            List<int[]> nals = new ArrayList<>(); // {start code offset, NAL header offset}
            for (int i = 0; i + 3 < h264.length; i++) {
                if (h264[i] == 0 && h264[i + 1] == 0 && h264[i + 2] == 1) {
                    nals.add(new int[]{i > 0 && h264[i - 1] == 0 ? i - 1 : i, i + 3});
                    i += 2;
                }
            }
            List<byte[]> frames = new ArrayList<>();
            List<Boolean> keys = new ArrayList<>();
            int auStart = -1;
            boolean hasSlice = false, isKey = false;
            for (int[] n : nals) {
                int type = h264[n[1]] & 0x1f;
                boolean slice = type == 1 || type == 5;
                boolean firstSlice = slice && n[1] + 1 < h264.length && (h264[n[1] + 1] & 0x80) != 0;
                boolean header = type == 6 || type == 7 || type == 8 || type == 9;
                if (auStart >= 0 && hasSlice && (header || firstSlice)) {
                    frames.add(Arrays.copyOfRange(h264, auStart, n[0]));
                    keys.add(isKey);
                    auStart = -1;
                    hasSlice = false;
                    isKey = false;
                }
                if (auStart < 0) {
                    auStart = n[0];
                }
                hasSlice |= slice;
                isKey |= type == 5;
            }
            if (auStart >= 0 && hasSlice) {
                frames.add(Arrays.copyOfRange(h264, auStart, h264.length));
                keys.add(isKey);
            }
            Clip c = new Clip();
            c.frames = frames.toArray(new byte[0][]);
            c.key = new boolean[keys.size()];
            for (int i = 0; i < c.key.length; i++) {
                c.key[i] = keys.get(i);
            }
            return c;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
