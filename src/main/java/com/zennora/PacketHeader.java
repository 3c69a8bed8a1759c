/*
 * Parses a header made of a 64-byte name, a 64-byte data field, then a type byte and a flag byte.
 * Shorter input leaves every field zero. getName reads the name up to its first zero byte.
 */
package com.zennora;

import java.util.Arrays;

public class PacketHeader {
	private byte[] name = new byte[64];
	private byte[] data = new byte[64];
	private byte type;
	private byte flag;

	public PacketHeader(byte[] bytes) {
		this.type = 0;
		this.flag = 0;
		Arrays.fill(this.name, (byte)0);
		Arrays.fill(this.data, (byte)0);

		if (bytes.length < 143)
			return;
		int sz = 0;
		System.arraycopy(bytes, sz, this.name, 0, this.name.length);
		sz += this.name.length;
		
		System.arraycopy(bytes, sz, this.data, 0, this.data.length);
		sz += this.data.length;
		
		this.type = bytes[sz];
		this.flag = bytes[sz + 1];
	}

	public String getName() {
		String value = CStringUtil.toCString(this.name);
		return value;
	}
}
