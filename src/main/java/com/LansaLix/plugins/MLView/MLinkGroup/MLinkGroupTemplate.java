/*
 * One child window of a group activity. It reads its seq, fills the area beside the group's left
 * column with a MYViewGroup, registers itself with the group, and reports each lifecycle step to
 * the script's NavCtrl callback together with seq.
 */
package com.LansaLix.plugins.MLView.MLinkGroup;

import android.os.Bundle;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MYLinkNavCtrl;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;

/**
 * 描述:多视窗里的一个视窗, 由 MLinkGroupActivity 以 extra "seq" 启动, 脚本在 rootView 里搭建它
 */
public class MLinkGroupTemplate extends MLinkBaseActivity {

	private int seq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives seq 0.
		seq = getIntent().getIntExtra("seq", 0);
		// This activity must be hosted in an MLinkGroupActivity, or the cast fails.
		MLinkGroupActivity group = (MLinkGroupActivity) getParent();

		// rootView 占满视窗: 宽度是左边栏以外的部分
		rootView = new MYViewGroup(screenWidth - group.mLeftViewWidth, screenHeight, this);
		setContentView(rootView);

		group.add(seq);
		callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onCreate, new Object[]{seq, this});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate is not reported, because onCreate has already reported.
		// Clearing isoncreate lets every later resume report.
		if (!isoncreate)
			callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onResume, new Object[]{seq});
		isoncreate = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onPause, new Object[]{seq});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onDestroy, new Object[]{seq});
		rootView = null;
	}
}
