/*
 * Stand-in for AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery: the point to
 * look up, as NearMerMapActivity.getAddress builds it with a radius in metres and the
 * coordinate type (GeocodeSearch.AMAP). Android's Geocoder takes neither, so only the point
 * is kept.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
