/*
 * Stand-in for the Baidu map SDK (a map renderer fed by its own map servers), which cannot be had
 * here. It holds only the members MYMapView calls: plain map, markers, info window, a linear
 * projection around the map centre.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View view;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.listener = listener;
	}
}
