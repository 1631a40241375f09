/*
 * An absolute-layout container whose size is fixed at construction. It is registered as a plugin,
 * and all of its lifecycle hooks do nothing.
 */
package com.LansaLix.plugins.MLView.MLViewGroup;

import android.widget.AbsoluteLayout;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;

/**
 * 视图容器: Lua 在其中摆放子视图, 大小固定为 mWidth x mHeight.
 */
public class MYViewGroup extends AbsoluteLayout implements MLPlugin {

	public int mWidth = 0;
	public int mHeight = 0;

	public MYViewGroup(int w, int h, MLinkBaseActivity ctx) {
		super(ctx);
		this.mWidth = w;
		this.mHeight = h;
	}

	// 给父控件定义大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures the children first, then the container's own size is forced to mWidth x
		// mHeight whatever the parent allows.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public int hashcode() {
		// Returns the object's hashCode, which callbacks pass to Lua as this plugin's id.
		return hashCode();
	}

	@Override
	public void onPluginCreate() {
	}

	@Override
	public void onPluginStart() {
	}

	@Override
	public void onPluginResume() {
	}

	@Override
	public void onPluginPause() {
	}

	@Override
	public void onPluginDestroy() {
	}
}
