/*
 * Thin wrappers over android.util.Log, with fixed tags for app messages and script messages.
 */
package com.LansaLix.utils;

import android.util.Log;

/**
 * 日志输出, 写到 android.util.Log.
 */
public class MLLog {
	private static final String TAG = "MLink";
	private static final String LUA_TAG = "lua";

	public static void i(String msg) {
		// Concatenating with an empty string turns a null msg into the text null.
		Log.i(TAG, "" + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void lua(String msg) {
		Log.i(LUA_TAG, "" + msg);
	}
}
