/*
 * Stand-in for the Baidu map SDK (a map renderer fed by its own map servers), which cannot be had
 * here. It holds only the members MYMapView calls: plain map, markers, info window, a linear
 * projection around the map centre.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Linear: the map centre is the view's centre, PIXELS_PER_DEGREE pixels to a degree, north up. */
public class Projection {

	static final double PIXELS_PER_DEGREE = 10000;

	private final LatLng mCenter;
	private final int mWidth;
	private final int mHeight;

	Projection(LatLng center, int width, int height) {
		mCenter = center;
		mWidth = width;
		mHeight = height;
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(mWidth / 2.0 + (ll.longitude - mCenter.longitude) * PIXELS_PER_DEGREE),
				(int) Math.round(mHeight / 2.0 - (ll.latitude - mCenter.latitude) * PIXELS_PER_DEGREE));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(mCenter.latitude - (p.y - mHeight / 2.0) / PIXELS_PER_DEGREE,
				mCenter.longitude + (p.x - mWidth / 2.0) / PIXELS_PER_DEGREE);
	}
}
