package com.LansaLix.core;

/**
 * 插件接口: Lua 创建的每个插件都实现它, 活动的生命周期经由 onPlugin* 传给插件.
 */
public interface MLPlugin {

	/** 回调时交给 Lua 的插件标识 */
	int hashcode();

	void onPluginCreate();

	void onPluginStart();

	void onPluginResume();

	void onPluginPause();

	void onPluginDestroy();
}
