/*
 * Stand-in for the Baidu map SDK (a map renderer fed by its own map servers), which cannot be had
 * here. It holds only the members MYMapView calls: plain map, markers, info window, a linear
 * projection around the map centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
