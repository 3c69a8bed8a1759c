package com.zennora;

public interface ChunkProcessor {
	public int process(int channel, byte[] buffer, int len, int flag);
}
