/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode with PKCS5 padding, using the fixed key
 * and IV held here. Ciphertext travels as NO_WRAP Base64 text through the tools Base64 class. A
 * fresh Cipher is built on every call, so no cipher state is shared between calls. Bad Base64,
 * wrong padding or any other error is printed to the stack trace.
 */
package com.LansaLix.plugins.MLPay.Ali.tools;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC 加解密, 密文为 Base64 文本; 密钥和向量由本类保存
 */
public class DES {

	private static final byte[] KEY = "LansaLix".getBytes();
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * DESKeySpec reads the first 8 bytes of KEY, and the IV must be 8 bytes, the length of one DES
	 * block.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)),
				new IvParameterSpec(IV));
		return cipher;
	}

	/**
	 * 加密, 失败时返回空串
	 */
	public static String EncodeCBC(String text) {
		try {
			return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解密, 失败时返回空串
	 */
	public static String DecodeCBC(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
