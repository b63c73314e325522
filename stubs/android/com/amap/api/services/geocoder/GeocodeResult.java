/*
 * Stand-in for AMap search SDK's com.amap.api.services.geocoder.GeocodeResult. The app only
 * names it in OnGeocodeSearchListener.onGeocodeSearched (never asks for forward geocoding), so
 * it carries nothing and nothing produces it.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

	GeocodeResult() {
	}
}
