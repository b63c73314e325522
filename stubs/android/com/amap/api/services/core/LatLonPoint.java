/*
 * Stand-in for AMap search SDK's com.amap.api.services.core.LatLonPoint (the served map2d jar
 * has no search classes): a latitude/longitude pair, as NearMerMapActivity and AMapUtil use it.
 */
package com.amap.api.services.core;

public class LatLonPoint {

	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
