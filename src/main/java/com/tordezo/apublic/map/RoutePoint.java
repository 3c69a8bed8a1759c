/*
 * Holds one route waypoint: its 1-based number, weight, heading, and positions in two map
 * coordinate types.
 */
package com.tordezo.apublic.map;

import com.amap.api.maps.model.LatLng;

public class RoutePoint {
	public int index;// 序号，从1计
	public short weight = 30;
	public short heading = 0;// 航向
	public LatLng amapPosition;// 高德经纬度
	public com.google.android.gms.maps.model.LatLng position;

	public RoutePoint(int index) {
		this.index = index;
	}
}
