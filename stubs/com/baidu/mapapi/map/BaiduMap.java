/*
 * Stand-in for the Baidu map SDK (a map renderer fed by its own map servers), which cannot be had
 * here. It holds only the members MYMapView calls: plain map, markers, info window, a linear
 * projection around the map centre.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	OnMarkerClickListener mMarkerClickListener;
	InfoWindow mInfoWindow;
	// 默认中心: 北京
	LatLng mCenter = new LatLng(39.915, 116.404);

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection(mCenter, mView.getWidth(), mView.getHeight());
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		Marker marker = new Marker(o.position, o.icon);
		mMarkers.add(marker);
		mView.invalidate();
		return marker;
	}

	/** The window's view stands on the map, its bottom centre at the window's position. */
	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		mInfoWindow = window;
		window.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.listener != null) {
					window.listener.onInfoWindowClick();
				}
			}
		});
		mView.addView(window.view);
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.view);
			mInfoWindow = null;
		}
	}

	/** Takes every marker and the info window off the map. */
	public void clear() {
		hideInfoWindow();
		mMarkers.clear();
		mView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mCenter = update.target;
		mView.requestLayout();
		mView.invalidate();
	}
}
