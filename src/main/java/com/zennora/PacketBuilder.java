/*
 * Builds a zero-filled 12-byte packet with type, length and api in its first three bytes, each cut
 * to one byte.
 */
package com.zennora;

import java.nio.ByteBuffer;

public class PacketBuilder {
	public static byte[] build(int type, int length, int api) {
		ByteBuffer bb = ByteBuffer.allocate(12);
		bb.put((byte) type);
		bb.put((byte) length);
		bb.put((byte) api);
		return bb.array();
	}
}
