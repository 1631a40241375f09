/*
 * Stand-in for the Baidu map SDK (a map renderer fed by its own map servers), which cannot be had
 * here. It holds only the members MYMapView calls: plain map, markers, info window, a linear
 * projection around the map centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain map: one colour, with each marker's icon standing on its point (bottom centre). A tap
 * on an icon calls the marker-click listener. A paused map draws nothing; a destroyed one has no
 * markers or info window.
 */
public class MapView extends ViewGroup {

	private static final int MAP_COLOR = 0xFFE8E6DF;

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
		setWillNotDraw(false);
	}

	public void onPause() {
		setWillNotDraw(true);
	}

	public void onDestroy() {
		mMap.hideInfoWindow();
		mMap.mMarkers.clear();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(unspecified, unspecified);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		InfoWindow window = mMap.mInfoWindow;
		if (window != null) {
			View v = window.view;
			Point p = mMap.getProjection().toScreenLocation(window.position);
			v.layout(p.x - v.getMeasuredWidth() / 2, p.y - v.getMeasuredHeight(),
					p.x - v.getMeasuredWidth() / 2 + v.getMeasuredWidth(), p.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(MAP_COLOR);
		for (Marker marker : mMap.mMarkers) {
			Drawable icon = marker.icon.getDrawable(getContext());
			icon.setBounds(iconBounds(marker, icon));
			icon.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mMap.mMarkerClickListener != null) {
			// 最后加上的标注在最上面
			for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
				Marker marker = mMap.mMarkers.get(i);
				Rect r = iconBounds(marker, marker.icon.getDrawable(getContext()));
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
					mMap.mMarkerClickListener.onMarkerClick(marker);
					break;
				}
			}
		}
		return true;
	}

	private Rect iconBounds(Marker marker, Drawable icon) {
		Point p = mMap.getProjection().toScreenLocation(marker.position);
		int w = icon.getIntrinsicWidth();
		return new Rect(p.x - w / 2, p.y - icon.getIntrinsicHeight(), p.x - w / 2 + w, p.y);
	}
}
