/*
 * Stand-in for ShareSDK (a share and third-party sign-in service with its own servers and
 * platform apps), which cannot be had here. It holds only the members MYShare calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	/** Each call gives a platform whose signed-in account is kept in the app's preferences. */
	public static Platform getPlatform(String name) {
		return sContext == null ? null : new Platform(sContext, name);
	}
}
