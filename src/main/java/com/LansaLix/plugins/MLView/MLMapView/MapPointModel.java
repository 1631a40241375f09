package com.LansaLix.plugins.MLView.MLMapView;

import com.baidu.mapapi.map.Marker;

/**
 * 地图上的一个标注点: 标注, 弹窗标题, 点击弹窗时回调给 Lua 的 tag
 */
public class MapPointModel {
	public Marker mMarker;
	public String title;
	public String tag;
}
