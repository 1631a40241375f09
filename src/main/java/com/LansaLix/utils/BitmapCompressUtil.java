/*
 * Image decoding helpers. One picks a power-of-two downsampling so that a file decodes no larger
 * than the screen, and the other decodes Base64 image data.
 */
package com.LansaLix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.LansaLix.base.BaseApplication;
import com.LansaLix.plugins.MLCryptor.MYBase64;

/**
 * 图片解码辅助
 */
public class BitmapCompressUtil {

	/**
	 * 先读尺寸, 按屏幕大小设 inSampleSize, 再关掉 inJustDecodeBounds, 供解码该文件用
	 */
	public static BitmapFactory.Options getOptions(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this only fills outWidth and outHeight and decodes no
		// pixels.
		BitmapFactory.decodeFile(path, opts);
		DisplayMetrics dm = BaseApplication.mContext.getResources().getDisplayMetrics();
		int sample = 1;
		// Doubles until both sides fit: a 4000 x 3000 image on a 1080 x 1920 screen needs 4, which
		// gives 1000 x 750.
		while (opts.outWidth / sample > dm.widthPixels || opts.outHeight / sample > dm.heightPixels) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return opts;
	}

	/**
	 * Base64 编码的图片数据转为 Bitmap
	 */
	public static Bitmap getBitmapFromByte(String data) {
		byte[] bytes = MYBase64.decode(data);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
