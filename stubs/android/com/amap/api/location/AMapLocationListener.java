/*
 * Stand-in for the old AMap location SDK's com.amap.api.location.AMapLocationListener.
 * LocationService and NearMerMapActivity implement it and override both
 * onLocationChanged(AMapLocation) and android.location.LocationListener's methods, so it
 * extends LocationListener.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	/** A fix with its address, on the main thread. */
	void onLocationChanged(AMapLocation location);
}
