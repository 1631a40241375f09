/*
 * At process start, stores the application Context globally, points BaseActivityCore and
 * MLinkBaseActivity at the app's private files directory, and clears the Lua state.
 */
package com.LansaLix.base;

import android.app.Application;
import android.content.Context;

import com.LansaLix.core.MLinkBaseActivity;

/**
 * 应用入口: 保存全局 Context, 设定工作目录.
 */
public class BaseApplication extends Application {

	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		String workPath = getFilesDir().getAbsolutePath();
		BaseActivityCore.getInstance().workPath = workPath;
		MLinkBaseActivity.workPath = workPath;
		// 新进程: 第一个创建的 MLinkBaseActivity 重新启动 Lua
		MLinkBaseActivity.resetLua();
	}
}
