/*
 * Stand-in for ShareSDK (a share and third-party sign-in service with its own servers and
 * platform apps), which cannot be had here. It holds only the members MYShare calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
