/*
 * Computes an int checksum for a frame of a given length on a connection.
 */
package com.zennora;

public interface Checksum {
	public int computeChecksum(byte[] frame, int length, int connectionId);
}
