/*
 * Wraps android.util.Base64. decode uses DEFAULT flags, and encode uses NO_WRAP, so the output is
 * one line without a trailing newline.
 */
package com.LansaLix.plugins.MLPay.Ali.tools;

/**
 * Base64 编解码 (解码时忽略换行和空白)
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
