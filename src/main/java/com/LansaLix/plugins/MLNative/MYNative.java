/*
 * Hides the soft keyboard by asking the input method manager to close input for the focused view's
 * window. When nothing has focus, it uses the decor view's window instead.
 */
package com.LansaLix.plugins.MLNative;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.LansaLix.core.MLinkBaseActivity;

public class MYNative {

	/**
	 * 隐藏软键盘
	 */
	public static void hidenKeyBoard(MLinkBaseActivity ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ctx.getCurrentFocus();
		if (view == null) {
			view = ctx.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
