/* Stand-in for the WF camera net API (WF_NetAPI over the vendor's native libWFNetAPI, not served): opens a
 * device's stream and hands its audio/video frames to the AV listeners (Checksum.computeChecksum(frame, length,
 * connectionId); frame = 24-byte com.zennora.FrameHeader + payload, a fresh array per call) and its control
 * messages to the message listeners (ChunkProcessor.process(type, data, length, connectionId)).
 * The vendor's wire format is not known, so the stand-in has two transports:
 *  - sf://host:port, the vendor's own session: one TCP connection carrying records, little-endian
 *    int32 kind, int32 type, int32 length, then length bytes. Device to app: kind 0 = an AV frame (the bytes
 *    are FrameHeader + payload; type repeats the header's type), kind 1 = a control message `type`.
 *    App to device: WFNET_MsgSend2 writes a kind 1 record (1 START_VIDEO, 3 STOP_VIDEO; the device stand-in's
 *    device.VideoStream is the other end and documents what it sends).
 *  - any other URL (rtsp://, http://, tcp://, a file): read by Debian's `ffmpeg` on PATH and delivered as
 *    MJPEG frames (FrameHeader type 0x08, flags 0, timestamp = ms since open). Properties are passed to
 *    ffmpeg as input options for rtsp:// URLs (e.g. rtsp_transport=udp). There is no message channel here:
 *    WFNET_MsgSend2 returns -1.
 * Results: >= 0 ok, < 0 failed. */
package com.zennora;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WF_NetAPI {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int FIRST_FRAME_TIMEOUT_MS = 10000;

    private final Map<Integer, Connection> connections = new HashMap<>();
    private final List<Checksum> avListeners = new CopyOnWriteArrayList<>();
    private final List<ChunkProcessor> msgListeners = new CopyOnWriteArrayList<>();
    private int nextHandle = 0;

    private static class Connection {
        final int connectionId;
        final Map<String, String> properties = new LinkedHashMap<>();
        int msgCallbackMode;
        Socket socket;
        Process ffmpeg;
        Thread reader;
        volatile boolean open;

        Connection(int connectionId) {
            this.connectionId = connectionId;
        }
    }

    public int WFNET_Init() {
        return 0;
    }

    /** Closes every connection still open. */
    public int WFNET_Uninit() {
        List<Integer> handles;
        synchronized (connections) {
            handles = new ArrayList<>(connections.keySet());
        }
        for (int h : handles) {
            WFNET_Close(h);
        }
        return 0;
    }

    /** Makes a connection slot for connectionId; its handle goes to handle[0]. */
    public int WFNET_Create(int[] handle, int connectionId) {
        synchronized (connections) {
            int h = nextHandle++;
            connections.put(h, new Connection(connectionId));
            handle[0] = h;
        }
        return 0;
    }

    public int WFNET_Destroy(int[] handle) {
        WFNET_Close(handle[0]);
        synchronized (connections) {
            connections.remove(handle[0]);
        }
        handle[0] = -1;
        return 0;
    }

    public int WFNET_SetProperty(int handle, String key, String value) {
        Connection c = get(handle);
        if (c == null) {
            return -1;
        }
        c.properties.put(key, value);
        return 0;
    }

    /** Mode 1 delivers control messages to the message listeners; 0 keeps them back. */
    public int WFNET_MsgSetCallback2(int handle, int mode) {
        Connection c = get(handle);
        if (c == null) {
            return -1;
        }
        c.msgCallbackMode = mode;
        return 0;
    }

    /** Blocks until the stream is open (sf://: connected; other URLs: first frame read). */
    public int WFNET_Open(int handle, String url) {
        Connection c = get(handle);
        if (c == null || url == null || c.open) {
            return -1;
        }
        try {
            if (url.startsWith("sf://")) {
                return openSession(c, url);
            }
            return openFfmpeg(c, url);
        } catch (IOException e) {
            System.out.println("WFNET_Open(" + url + "): " + e);
            WFNET_Close(handle);
            return -1;
        }
    }

    public int WFNET_Close(int handle) {
        Connection c = get(handle);
        if (c == null) {
            return -1;
        }
        c.open = false;
        try {
            if (c.socket != null) {
                c.socket.close();
            }
        } catch (IOException ignored) {
        }
        if (c.ffmpeg != null) {
            c.ffmpeg.destroy();
        }
        if (c.reader != null && c.reader != Thread.currentThread()) {
            try {
                c.reader.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        c.socket = null;
        c.ffmpeg = null;
        c.reader = null;
        return 0;
    }

    /** Sends control message `type` (data may be null) over an open sf:// session. */
    public int WFNET_MsgSend2(int handle, int type, byte[] data, int length) {
        Connection c = get(handle);
        if (c == null || !c.open || c.socket == null) {
            return -1;
        }
        int len = data == null ? 0 : length;
        ByteBuffer bb = ByteBuffer.allocate(12 + len).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(1).putInt(type).putInt(len);
        if (len > 0) {
            bb.put(data, 0, len);
        }
        try {
            OutputStream out = c.socket.getOutputStream();
            synchronized (c) {
                out.write(bb.array());
                out.flush();
            }
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    public void regAPIListener(Checksum listener) {
        if (!avListeners.contains(listener)) {
            avListeners.add(listener);
        }
    }

    public void unregAPIListener(Checksum listener) {
        avListeners.remove(listener);
    }

    public void regAPIMsgListener(ChunkProcessor listener) {
        if (!msgListeners.contains(listener)) {
            msgListeners.add(listener);
        }
    }

    public void unregAPIMsgListener(ChunkProcessor listener) {
        msgListeners.remove(listener);
    }

    private Connection get(int handle) {
        synchronized (connections) {
            return connections.get(handle);
        }
    }

    private void deliverFrame(Connection c, byte[] frame) {
        for (Checksum l : avListeners) {
            l.computeChecksum(frame, frame.length, c.connectionId);
        }
    }

    private void deliverMessage(Connection c, int type, byte[] data) {
        if (c.msgCallbackMode != 1) {
            return;
        }
        for (ChunkProcessor l : msgListeners) {
            l.process(type, data, data.length, c.connectionId);
        }
    }

    private int openSession(final Connection c, String url) throws IOException {
        URI uri = URI.create(url);
        final Socket socket = new Socket();
        socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), CONNECT_TIMEOUT_MS);
        c.socket = socket;
        c.open = true;
        c.reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    byte[] head = new byte[12];
                    while (c.open) {
                        in.readFully(head);
                        ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                        int kind = bb.getInt();
                        int type = bb.getInt();
                        int length = bb.getInt();
                        byte[] data = new byte[length];
                        in.readFully(data);
                        if (kind == 0) {
                            deliverFrame(c, data);
                        } else if (kind == 1) {
                            deliverMessage(c, type, data);
                        }
                    }
                } catch (IOException e) {
                    if (c.open) {
                        System.out.println("WF_NetAPI session ended: " + e);
                    }
                }
                c.open = false;
            }
        }, "WF_NetAPI-session");
        c.reader.start();
        return 0;
    }

    private int openFfmpeg(final Connection c, String url) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-hide_banner");
        cmd.add("-loglevel");
        cmd.add("error");
        cmd.add("-fflags");
        cmd.add("nobuffer");
        if (url.startsWith("rtsp://")) {
            for (Map.Entry<String, String> p : c.properties.entrySet()) {
                cmd.add("-" + p.getKey());
                cmd.add(p.getValue());
            }
        }
        cmd.add("-i");
        cmd.add(url);
        for (String s : new String[]{"-an", "-c:v", "mjpeg", "-q:v", "5", "-f", "mjpeg", "pipe:1"}) {
            cmd.add(s);
        }
        final Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        p.getOutputStream().close();
        c.ffmpeg = p;
        c.open = true;
        final long start = System.currentTimeMillis();
        final CountDownLatch firstFrame = new CountDownLatch(1);
        c.reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new BufferedInputStream(p.getInputStream());
                    while (c.open) {
                        byte[] jpeg = readJpeg(in);
                        ByteBuffer bb = ByteBuffer.allocate(FrameHeader.SIZE + jpeg.length).order(ByteOrder.LITTLE_ENDIAN);
                        bb.putInt(0x08).putInt(0).putLong(System.currentTimeMillis() - start).putInt(jpeg.length).putInt(0);
                        bb.put(jpeg);
                        firstFrame.countDown();
                        deliverFrame(c, bb.array());
                    }
                } catch (IOException e) {
                    if (c.open) {
                        System.out.println("WF_NetAPI stream ended: " + e);
                    }
                }
                c.open = false;
                p.destroy();
                firstFrame.countDown();
            }
        }, "WF_NetAPI-ffmpeg");
        c.reader.start();
        try {
            firstFrame.await(FIRST_FRAME_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return c.open ? 0 : -1;
    }

    /** Reads one JPEG (SOI .. EOI) from an MJPEG byte stream, walking its segments. */
    private static byte[] readJpeg(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
        int b;
        // skip to SOI
        int prev = -1;
        while (true) {
            b = read(in);
            if (prev == 0xFF && b == 0xD8) {
                break;
            }
            prev = b;
        }
        out.write(0xFF);
        out.write(0xD8);
        while (true) {
            // marker
            b = read(in);
            if (b != 0xFF) {
                throw new IOException("bad JPEG marker");
            }
            int marker = read(in);
            while (marker == 0xFF) {
                marker = read(in);
            }
            out.write(0xFF);
            out.write(marker);
            if (marker == 0xD9) {
                return out.toByteArray();
            }
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                continue;
            }
            int hi = read(in), lo = read(in);
            int len = (hi << 8) | lo;
            out.write(hi);
            out.write(lo);
            for (int i = 2; i < len; i++) {
                out.write(read(in));
            }
            if (marker == 0xDA) {
                // entropy-coded data up to the next marker that is neither stuffing nor a restart
                while (true) {
                    b = read(in);
                    if (b != 0xFF) {
                        out.write(b);
                        continue;
                    }
                    int next = read(in);
                    if (next == 0x00 || (next >= 0xD0 && next <= 0xD7)) {
                        out.write(0xFF);
                        out.write(next);
                        continue;
                    }
                    out.write(0xFF);
                    out.write(next);
                    if (next == 0xD9) {
                        return out.toByteArray();
                    }
                    // another segment follows a scan (progressive JPEG): read its length and go on
                    hi = read(in);
                    lo = read(in);
                    len = (hi << 8) | lo;
                    out.write(hi);
                    out.write(lo);
                    for (int i = 2; i < len; i++) {
                        out.write(read(in));
                    }
                }
            }
        }
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
