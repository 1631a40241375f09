/*
 * Hosts one LuaJ runtime for the whole app. The first instance created after resetLua builds the
 * globals, exposes itself to the script and runs main.lua once; later instances share those
 * globals and only set up their own root view and screen size. Java reaches the script through
 * doLuaString and through callback/callbackStatic, which both go through callLua. Each instance
 * forwards its resume, pause and destroy events to every plugin in its own mPluginList, and sends
 * activity results to the one listener last set.
 */
package com.LansaLix.core;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;
import com.LansaLix.utils.MLLog;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 启动活动: 第一个创建的实例为整个进程启动一个 Lua, 运行 main.lua
 * (工作目录下的文件优先, 否则用 assets 里的), 之前把 Lua 全局变量 activity 设为自己.
 * 插件经 callback/callbackStatic 回调 Lua 的 android_callback/android_callbackStatic.
 */
public class MLinkBaseActivity extends ActivityGroup {

	private static final String MAIN_SCRIPT = "main.lua";

	public static String workPath;
	/**
	 * Static and shared by every instance; it is null until the first onCreate after resetLua, and
	 * Lua's activity global keeps pointing at that first activity.
	 */
	private static Globals globals;

	public MYViewGroup rootView;
	public int screenWidth;
	public int screenHeight;
	public boolean isoncreate;
	public ArrayList<MLPlugin> mPluginList = new ArrayList<MLPlugin>();

	private OnActivityResultListener mOnActivityResultListener;
	/**
	 * Bound to the main looper, so work posted here from any thread runs on the UI thread; callLua
	 * uses it to change threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * luajava 默认用系统类加载器找类, 那里没有应用的类: 改用应用的类加载器.
	 * LuaJ 为每个函数新建一个实例, 所以是有无参构造的公开类.
	 */
	public static class AppLuajavaLib extends LuajavaLib {
		@Override
		protected Class classForName(String name) throws ClassNotFoundException {
			// Loading with this class's loader, and initializing the class, lets the script name
			// the app's own classes by their full names.
			return Class.forName(name, true, MLinkBaseActivity.class.getClassLoader());
		}
	}

	/** 新进程开始时调用: 下一个创建的活动重新启动 Lua */
	public static void resetLua() {
		globals = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isoncreate = true;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		rootView = new MYViewGroup(screenWidth, screenHeight, this);
		setContentView(rootView);
		// Only the first instance after resetLua starts Lua. globals is assigned before runMain,
		// so callbacks fired while main.lua runs already find the functions it has defined.
		if (globals == null) {
			globals = JsePlatform.standardGlobals();
			globals.load(new AppLuajavaLib());
			// Set before main.lua runs, so the script can use the activity from its first line.
			globals.set("activity", CoerceJavaToLua.coerce(this));
			runMain();
		}
	}

	private void runMain() {
		try {
			File main = new File(workPath, MAIN_SCRIPT);
			// A main.lua file in workPath overrides the asset copy. isFile is false for a missing
			// path or a directory, and then the asset is used.
			InputStream in = main.isFile() ? new FileInputStream(main) : getAssets().open(MAIN_SCRIPT);
			try {
				// Mode "t" accepts only text chunks. The chunk runs with the shared globals as its
				// environment, so its top-level definitions become globals that callLua later
				// looks up.
				globals.load(in, MAIN_SCRIPT, "t", globals).call();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure is only logged, whether a missing asset, an I/O error or a Lua error.
			// Lua is then started, but some callback functions may be undefined.
			MLLog.e("lua", MAIN_SCRIPT + ": " + e.getMessage());
		}
	}

	/**
	 * 执行一段 Lua 代码
	 */
	public void doLuaString(String script) {
		try {
			// Compiles and runs the text in the same globals as main.lua, so it can read and
			// change the script's variables. A LuaError from compiling or running is logged and
			// swallowed.
			globals.load(script).call();
		} catch (LuaError e) {
			MLLog.e("lua", e.getMessage());
		}
	}

	/**
	 * 插件回调: Lua 的 android_callback(plugin:hashcode(), code, args...)
	 */
	public void callback(MLPlugin plugin, int code, Object... args) {
		// For example, code 2 with args {"ok"} calls android_callback(h, 2, "ok"), where h is
		// plugin.hashcode().
		callLua("android_callback", plugin.hashcode(), code, args);
	}

	/**
	 * 静态回调: Lua 的 android_callbackStatic(tag, code, args...)
	 */
	public void callbackStatic(String tag, int code, Object[] args) {
		callLua("android_callbackStatic", tag, code, args);
	}

	// 别的线程来的回调转到主线程执行; 脚本没有定义该函数时什么也不做
	private void callLua(final String function, final Object first, final int code, final Object[] args) {
		// Off the main thread, the same call is reposted through mHandler and this call returns at
		// once. From here, Lua code runs only on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callLua(function, first, code, args);
				}
			});
			return;
		}
		// The function is looked up at call time, so a function defined or replaced after main.lua
		// still receives calls. A missing name or a non-function value drops the event.
		LuaValue f = globals == null ? LuaValue.NIL : globals.get(function);
		if (!f.isfunction()) {
			return;
		}
		// Arguments are flattened: first and code take slots 0 and 1, and each element of args
		// follows. For example, 3 args give 5 Lua values. A null array passes just the first two.
		int n = args == null ? 0 : args.length;
		LuaValue[] values = new LuaValue[n + 2];
		values[0] = CoerceJavaToLua.coerce(first);
		values[1] = LuaValue.valueOf(code);
		for (int i = 0; i < n; i++) {
			values[i + 2] = CoerceJavaToLua.coerce(args[i]);
		}
		try {
			// Only LuaError is caught. It is logged instead of reaching the Java caller.
			f.invoke(values);
		} catch (LuaError e) {
			MLLog.e("lua", e.getMessage());
		}
	}

	public void setOnActivityResultListener(OnActivityResultListener listener) {
		mOnActivityResultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first, then only the most recently set listener is told.
		if (mOnActivityResultListener != null) {
			mOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plugins hear about resume, pause and destroy after the activity's own super call, in
		// list order.
		for (MLPlugin plugin : mPluginList) {
			plugin.onPluginResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (MLPlugin plugin : mPluginList) {
			plugin.onPluginPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (MLPlugin plugin : mPluginList) {
			plugin.onPluginDestroy();
		}
	}
}
