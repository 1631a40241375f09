/*
 * Keeps one process-wide stack of open MLinkBaseActivity screens plus the working directory set by
 * BaseApplication. add pushes a screen, and pop finishes the newest one. Popping an empty stack
 * does nothing.
 */
package com.LansaLix.base;

import com.LansaLix.core.MLinkBaseActivity;

import java.util.Stack;

/**
 * 活动栈: 记录打开的 MLinkBaseActivity, 并保存工作目录.
 */
public class BaseActivityCore {

	private static BaseActivityCore instance;

	public String workPath;

	private final Stack<MLinkBaseActivity> mActivities = new Stack<MLinkBaseActivity>();

	/**
	 * Synchronized, so two threads calling at once cannot each create their own instance.
	 */
	public static synchronized BaseActivityCore getInstance() {
		if (instance == null) {
			instance = new BaseActivityCore();
		}
		return instance;
	}

	public void add(MLinkBaseActivity activity) {
		mActivities.push(activity);
	}

	/**
	 * 关闭栈顶的活动, animat 为 -1 时不带返回动画
	 */
	public void pop(int animat) {
		if (mActivities.isEmpty()) {
			return;
		}
		MLinkBaseActivity activity = mActivities.pop();
		activity.finish();
		// Any value other than -1 plays the slide-out transition; it is set right after finish so
		// it applies to this exit.
		if (animat != -1) {
			activity.overridePendingTransition(R.anim.mlink_in_from_left_translate,
					R.anim.mlink_out_to_right_translate);
		}
	}
}
