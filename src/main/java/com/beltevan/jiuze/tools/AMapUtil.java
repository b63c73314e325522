/*
 * Converts a search-service LatLonPoint into the 2D map library's LatLng by copying latitude and
 * longitude unchanged.
 */
package com.beltevan.jiuze.tools;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德坐标转换
 */
public class AMapUtil {

	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

}
