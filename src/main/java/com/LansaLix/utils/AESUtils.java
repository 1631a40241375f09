/*
 * Encrypts and decrypts strings and files with AES. encrypt draws a fresh IV for each call and
 * puts it in front of the ciphertext. decrypt splits that IV off again, and decryptFile runs
 * decrypt over a whole file read into memory. Each method turns errors into a null, -1 or false
 * result instead of throwing.
 */
package com.LansaLix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密: 密钥取任意字符串 UTF-8 字节的 SHA-256 (AES-256), CBC/PKCS5Padding,
 * 密文为 16 字节随机 IV 加上加密结果. 字符串与文件用同一种格式.
 */
public class AESUtils {

	/** 与 MYCryptor.decryptFile 未给密钥时所用的相同 */
	private static final String DEFAULT_KEY = "REPLACE_WITH_DEFAULT_AES_KEY";

	private static final int IV_LENGTH = 16;

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		// Any key string works, because its SHA-256 is always 32 bytes, which selects AES-256.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * 加密, 失败时返回 null
	 */
	public static byte[] encrypt(String content, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new random IV for each call makes equal plaintexts encrypt to different bytes.
			new SecureRandom().nextBytes(iv);
			byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes("UTF-8"));
			// Padding rounds up to whole 16-byte blocks: 5 UTF-8 bytes give 16, so the output is
			// 16 + 16 = 32 bytes, and 16 bytes give 32 + 16 = 48.
			byte[] out = new byte[IV_LENGTH + enc.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
			return out;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密, 密钥不对或数据不完整时返回 null
	 */
	public static byte[] decrypt(byte[] content, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// Input shorter than 16 bytes fails here and returns null.
			System.arraycopy(content, 0, iv, 0, IV_LENGTH);
			return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(content, IV_LENGTH, content.length - IV_LENGTH);
		} catch (Exception e) {
			MLLog.e("AESUtils", "decrypt failed: " + e);
		}
		return null;
	}

	/**
	 * 解密文件, 成功返回 0, 失败返回 -1
	 */
	public static int decryptFile(String key, String sourceFilePath, String destFilePath) {
		try {
			byte[] plain = decrypt(Files.readAllBytes(new File(sourceFilePath).toPath()), key);
			if (plain == null) {
				return -1;
			}
			// The file is opened only after decryption succeeded, so a failed decryption creates
			// no destination file.
			FileOutputStream out = new FileOutputStream(destFilePath);
			try {
				out.write(plain);
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			MLLog.e("AESUtils", "decryptFile failed: " + e);
		}
		return -1;
	}

	/**
	 * 用默认密钥解密文件
	 */
	public static boolean decryptFile(String sourceFilePath, String destFilePath) {
		// Maps 0 to true and -1 to false.
		return decryptFile(DEFAULT_KEY, sourceFilePath, destFilePath) == 0;
	}
}
