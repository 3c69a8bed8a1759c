/*
 * A FIFO queue of byte-array copies, each paired with the time it was added. Every method
 * synchronizes on the queue. poll returns the oldest packet, or null when empty, and writes its
 * timestamp into timestamp[0] when an array is passed.
 */
package com.zennora;

import java.util.LinkedList;

public class PacketQueue {

	int totalLength = 0;
	int counts = 0;

	LinkedList<byte[]> list = new LinkedList<byte[]>();
	LinkedList<Long> timeList = new LinkedList<Long>();

	public synchronized int size() {
		return counts;
	}

	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}

	public synchronized void add(byte[] data, int length) {
		totalLength += length;
		counts++;
		// Copies only the first length bytes, so the caller may reuse data after add returns.
		byte[] old = new byte[length];
		System.arraycopy(data, 0, old, 0, length);
		list.addLast(old);
		Long ts = System.currentTimeMillis();
		timeList.addLast(ts);
	}

	public synchronized byte[] poll(long[] timestamp) {
		if (list.size() > 0) {
			byte[] data = list.removeFirst();
			totalLength -= data.length;
			counts--;
			// 时间戳总是与数据一起出队，保持两个队列对齐
			long ts = timeList.removeFirst().longValue();
			if (timestamp != null)
				timestamp[0] = ts;
			return data;
		}
		return null;
	}

	public synchronized void removeAll() {
		if (!list.isEmpty()) {
			list.clear();
			timeList.clear();
		}
		totalLength = 0;
		counts = 0;
	}
}
