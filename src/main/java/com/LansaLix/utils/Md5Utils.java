/*
 * Hashes a file's bytes with MD5, streaming them in 8 KB chunks so a large file is never held in
 * memory.
 */
package com.LansaLix.utils;

import com.LansaLix.plugins.MLCryptor.MYCryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 MD5
 */
public class Md5Utils {

	/**
	 * 文件内容的 MD5, 小写十六进制
	 */
	public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of file, and an empty file yields the MD5 of empty input.
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return MYCryptor.appByteToString(md.digest());
	}
}
