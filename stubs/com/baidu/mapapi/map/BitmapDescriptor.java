/*
 * Stand-in for the Baidu map SDK (a map renderer fed by its own map servers), which cannot be had
 * here. It holds only the members MYMapView calls: plain map, markers, info window, a linear
 * projection around the map centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** A marker icon: the drawable resource, loaded when the map first draws it. */
public class BitmapDescriptor {

	private final int mResId;
	private Drawable mDrawable;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	Drawable getDrawable(Context context) {
		if (mDrawable == null) {
			mDrawable = context.getDrawable(mResId);
		}
		return mDrawable;
	}

	public void recycle() {
		mDrawable = null;
	}
}
