/*
 * Converts a byte buffer to a String using only the bytes before the first zero byte.
 */
package com.zennora;

public class CStringUtil {

	public static final String toCString(byte[] bytes) {
		int i = 0;
		for (; i < bytes.length; i++) {
			if (bytes[i] != 0)
				continue;
			break;
		}
		if (i == 0)
			return "";
		return new String(bytes, 0, i);
	}
}
