/*
 * Stand-in for AMap search SDK's com.amap.api.services.geocoder.RegeocodeResult: the address
 * found (null when the Geocoder found none), handed to
 * OnGeocodeSearchListener.onRegeocodeSearched.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
