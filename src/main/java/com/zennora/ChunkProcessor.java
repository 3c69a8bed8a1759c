/*
 * Processes a data chunk of a message type and length for a connection, returning an int.
 */
package com.zennora;

public interface ChunkProcessor {
	public int process(int messageType, byte[] data, int length, int connectionId);
}
