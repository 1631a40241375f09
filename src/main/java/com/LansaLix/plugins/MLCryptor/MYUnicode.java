package com.LansaLix.plugins.MLCryptor;

/**
 * 按 JavaScript escape() 的形式编码: ASCII 字母、数字和 @*_+-./ 不变, 其余字符 256 以下写作 %XX, 以上写作 %uXXXX.
 */
public class MYUnicode {

	public static String escape(String src) {
		StringBuilder sb = new StringBuilder(src.length() * 6);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}
}
