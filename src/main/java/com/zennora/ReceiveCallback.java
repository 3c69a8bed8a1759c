/*
 * Receives stream size as width and height, and data buffers for each channel.
 */
package com.zennora;

public interface ReceiveCallback {

	public void onStatus(int width, int height);

	public void onData(int channel, byte[] buffer, int len);

}
