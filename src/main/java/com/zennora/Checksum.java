package com.zennora;

public interface Checksum {
	public int computeChecksum(byte[] buf, int start, int count);
}
