/*
 * Holds the four lifecycle codes passed as the code argument of those static callbacks: 0 to 3 for
 * create, resume, pause and destroy.
 */
package com.LansaLix.core;

/**
 * 多视窗导航: 经 callbackStatic("NavCtrl", code, ...) 告诉脚本视窗的生命周期.
 */
public class MYLinkNavCtrl {
	public static final int resultCode_onCreate = 0;
	public static final int resultCode_onResume = 1;
	public static final int resultCode_onPause = 2;
	public static final int resultCode_onDestroy = 3;
}
