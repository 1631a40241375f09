/*
 * Stand-in for ShareSDK (a share and third-party sign-in service with its own servers and
 * platform apps), which cannot be had here. It holds only the members MYShare calls.
 */
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import java.util.Map;

/** The signed-in account of one platform: userID, nickname, icon and gender. */
public class PlatformDb {

	private final SharedPreferences mPrefs;

	PlatformDb(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	/** Signs an account in, one field at a time; a userID makes it signed in. */
	public void put(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	Map<String, ?> all() {
		return mPrefs.getAll();
	}

	public String getUserId() {
		return mPrefs.getString("userID", null);
	}

	public String getUserName() {
		return mPrefs.getString("nickname", null);
	}

	public String getUserIcon() {
		return mPrefs.getString("icon", null);
	}

	public String getUserGender() {
		return mPrefs.getString("gender", null);
	}
}
