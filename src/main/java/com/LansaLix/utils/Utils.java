package com.LansaLix.utils;

public class Utils {

	/**
	 * 脚本颜色 0xRRGGBB 转为不透明的 Android 颜色; 已带透明度的值不变.
	 */
	public static int color(int color) {
		if ((color & 0xFF000000) == 0) {
			return color | 0xFF000000;
		}
		return color;
	}

	/**
	 * 图片名补全为 res/image/ 下的路径; 已在 res/image 下的路径和空串不变.
	 */
	public static String getResPath(String path) {
		if (path.length() == 0 || path.startsWith("res/image/") || path.startsWith("/res/image/")) {
			return path;
		}
		return "res/image/" + (path.startsWith("/") ? path.substring(1) : path);
	}
}
