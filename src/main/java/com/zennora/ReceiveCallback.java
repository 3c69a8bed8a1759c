package com.zennora;

public interface ReceiveCallback {

	public void onStatus(int handle, int value);

	public void onData(int channel, byte[] buffer, int len);

}
