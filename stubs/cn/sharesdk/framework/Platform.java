/*
 * Stand-in for ShareSDK (a share and third-party sign-in service with its own servers and
 * platform apps), which cannot be had here. It holds only the members MYShare calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	Platform(Context context, String name) {
		mName = name;
		mDb = new PlatformDb(context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE));
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** No platform app is installed here to sign in through, so the setting changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	public PlatformDb getDb() {
		return mDb;
	}

	/**
	 * Answers the signed-in user's profile (account null) to the listener. No account is signed in
	 * here unless one was put into getDb() beforehand.
	 */
	public void showUser(String account) {
		if (mListener == null) {
			return;
		}
		if (mDb.getUserId() == null) {
			mListener.onError(this, ACTION_USER_INFOR, new Throwable(mName + ": no account is signed in"));
			return;
		}
		mListener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(mDb.all()));
	}
}
