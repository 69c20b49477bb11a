/*
 * Thin wrappers that encode bytes to Base64 and decode Base64 strings with android.util.Base64,
 * with no line breaks in the output.
 */
package com.lib;

/**
 * Base64编解码，交给android.util.Base64处理（不换行）
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * 编码
	 */
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * 解码
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
	}
}
