package com.tordezo.apublic.utils;

/**
 * Byte helpers for the device's binary status frames.
 */
public class ByteUtils {
    /**
     * Four bytes in buffer order, low byte first (little-endian), as one int.
     */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
    }
}
