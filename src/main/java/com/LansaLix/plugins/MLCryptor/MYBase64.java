/*
 * Converts between byte arrays and padded standard Base64 text with java.util.Base64, with no line
 * breaks. decode throws IllegalArgumentException on invalid input.
 */
package com.LansaLix.plugins.MLCryptor;

import java.util.Base64;

/**
 * 标准 Base64 编解码
 */
public class MYBase64 {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String str) {
		return Base64.getDecoder().decode(str);
	}
}
