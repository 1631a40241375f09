/*
 * An absolutely positioned view that wraps a Baidu MapView and adds itself to the activity's
 * plugin list, so plugin pause, resume and destroy reach the map. addAnnotation replaces all
 * markers with those parsed from a JSON "infos" array, keeps each marker's title and tag in
 * mMarkerList, and centers the map on the last one. Tapping a marker shows a button popup above
 * it; tapping the popup passes that marker's tag to the activity callback with code 1. The frame
 * fields mX, mY, mWidth and mHeight are set by setFrame_2 and applied in onMeasure and onLayout.
 */
package com.LansaLix.plugins.MLView.MLMapView;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.LansaLix.base.R;
import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.utils.MLLog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MYMapView extends AbsoluteLayout implements MLPlugin {

	public int mWidth = 0;
	public int mHeight = 0;
	public int mX = 0;
	public int mY = 0;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ArrayList<MapPointModel> mMarkerList;
	protected InfoWindow.OnInfoWindowClickListener listener;
	protected InfoWindow mInfoWindow;
	/**
	 * Every marker added by resolve shares this one icon descriptor, and onMapViewDestroy recycles
	 * it.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.mlink_icon_gcoding);
	public MYMapView(int w, int h, MLinkBaseActivity ctx) {
		super(ctx);

		mMarkerList = new ArrayList<MapPointModel>();
		
		this.mHeight = h;
		this.mWidth = w;
		
		// init must run after mMapView exists, because it reads the BaiduMap from it.
		mMapView = new MapView(ctx);
		
		mMapView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		
		
		// mX and mY are still 0 here, so the map fills the layout from its top-left corner.
		addView(mMapView, new LayoutParams(mWidth, mHeight, mX, mY));
		
		init(ctx);
		ctx.mPluginList.add(this);
	}

	private void init(MLinkBaseActivity ctx) {
		mBaiduMap =mMapView.getMap();
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				
				// Each tap builds a new Button as the popup content, with the popup drawable as
				// its background.
				Button button = new Button(ctx);
				button.setBackgroundResource(R.drawable.mlink_popup);
				
				LatLng ll = marker.getPosition();
				
				 // 弹窗显示在标注点上方
				 Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				 // The anchor moves 47 screen pixels up and is converted back to a LatLng; a
				 // marker drawn at (200, 500) gets its window anchored at (200, 453).
				 p.y -= 47;
				 LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				 
				 // listener is a field. If the clicked marker is not in mMarkerList, it stays null,
				 // so the window reports nothing.
				 listener = null;
				 if (mMarkerList.size() > 0){
					 for ( final MapPointModel m : mMarkerList) {
							// Markers are matched by identity against the Marker that addOverlay
							// returned in resolve.
							if (marker == m.mMarker) {
								button.setText(m.title);
								listener = new InfoWindow.OnInfoWindowClickListener() {
									@Override
									public void onInfoWindowClick() {
										// m is final, so each listener holds its own point and
										// sends that point's tag.
										ctx.callback(MYMapView.this, 1, new Object[]{m.tag});
									}
								};
								break;
							}
						}
				 }
				
				mInfoWindow = new InfoWindow(button, llInfo, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	private void upMapStatus(LatLng latLng){
		
			// Only the center moves; newLatLng does not change the zoom.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(u);
	}

	public void closeInfoWindow() {
		if (mBaiduMap != null) {
			mBaiduMap.hideInfoWindow();
		}
	}
	
	
	public void addAnnotation(String json){
		// The list is replaced, and markers from earlier calls are taken off the map.
		mBaiduMap.clear();
		mMarkerList.clear();
		// If the JSON is bad, the markers parsed before the error stay on the map and in the list.
		resolve(json);
	}
	
	private void resolve(String json){
		try {
			JSONObject infos = new JSONObject(json);
			// Expected shape: {"infos":[{"lat":..,"lon":..,"str":..,"tag":..}]}; a missing key in
			// any entry stops the loop at that entry.
			JSONArray vItems = infos.getJSONArray("infos");
			
			for (int i = 0; i < vItems.length(); i++) {
				
				JSONObject oj = vItems.getJSONObject(i);
				
				double lat = oj.getDouble("lat");
				double lon = oj.getDouble("lon");
				
				// 创建一个LatLng类型的变量，该变量包含两个参数latitude（纬度数值）和longitude（经度数值）
				LatLng ll = new LatLng(lat,lon);
				// 创建MarkerOptions对象，同时配置参数

				OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(5);
				
				// 在地图上添加Marker，并显示
				
				MapPointModel point = new MapPointModel();
				
				// The cast holds because the options are MarkerOptions.
				point.mMarker = (Marker) mBaiduMap.addOverlay(oo);
				point.title = oj.getString("str");
				point.tag = oj.getString("tag");
				
				mMarkerList.add(point);
				
				// Only the last entry recenters the map; with 3 entries the map centers on index
				// 2, and an empty array leaves the view unmoved.
				if ( i == (vItems.length() - 1)){
					upMapStatus(ll);
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			MLLog.lua("map json is error!"+e.getMessage());
		}
	}

	// 实现父控件的定位功能
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The parent's bounds are ignored. When they change, layout() puts this view at its own
		// frame, so setFrame_2(10, 20, 300, 200) gives bounds (10, 20, 310, 220).
		super.onLayout(changed, mX, mY, mX + mWidth, mY + mHeight);
		if (changed) {
			layout(mX, mY, mX + mWidth, mY + mHeight);
		}
	}

	// 修改视图大小和位置
	public void setFrame_2(int x, int y, int width, int height) {
		this.mX = x;
		this.mY = y;
		this.mWidth = width;
		this.mHeight = height;
		requestLayout(); // 重新布局
	}

	// 给父控件定义大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view reports mWidth x mHeight whatever the specs ask, after super has measured the
		// children.
		setMeasuredDimension(mWidth, mHeight);
	}

	// 获取view的hash码
	@Override
	public int hashcode() {
		// The lowercase hashcode from MLPlugin returns the view's identity hash.
		return hashCode();
	}

	// 释放地图
	public void onMapViewDestroy() {
		// After this the icon descriptor is recycled, so addAnnotation should not be called again.
		mMapView.onDestroy();
		if( mMarkerList.size() > 0){
			mMarkerList.clear();
		}
		
		if( bd != null ){
			bd.recycle();
		}
	}

	// 地图前台处理
	public void onMapViewResume() {
		mMapView.onResume();
	}

	// 地图后台处理
	public void onMapViewPause() {
		mMapView.onPause();
	}




	@Override
	public void onPluginStart() {
	}

	@Override
	public void onPluginPause() {
		// Same as onMapViewPause; both paths reach the same MapView call.
		mMapView.onPause();
	}

	@Override
	public void onPluginResume() {
		mMapView.onResume();
	}

	@Override
	public void onPluginCreate() {
	}

	@Override
	public void onPluginDestroy() {
		// Plugin destroy runs the full map teardown.
		onMapViewDestroy();
	}
	
	
}
