package com.zennora;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 24-byte header in front of every audio/video frame the net API hands to
 * {@link Checksum#computeChecksum}: little-endian int32 type (codec id: 0x1C H.264, 0x0D MPEG-4, 0x08 MJPEG,
 * 0x01 message, 0x10007 G.711 A-law, 0x15002 AAC), int32 flags (video: 0 = key frame; audio: bit 0 channels,
 * bits 1.. sample-rate index), int64 timestamp in ms, int32 payload length, int32 reserved.
 * setData copies the fields at once, because callers then move the payload over the header bytes.
 */
public class FrameHeader {
    public static final int SIZE = 24;

    private int type;
    private int flags;
    private long timestamp;
    private int payloadLength;

    /** A buffer shorter than the header leaves every field 0. */
    public void setData(byte[] data) {
        if (data == null || data.length < SIZE) {
            type = 0;
            flags = 0;
            timestamp = 0;
            payloadLength = 0;
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(data, 0, SIZE).order(ByteOrder.LITTLE_ENDIAN);
        type = bb.getInt();
        flags = bb.getInt();
        timestamp = bb.getLong();
        payloadLength = bb.getInt();
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPayloadLength() {
        return payloadLength;
    }
}
