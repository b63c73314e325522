/*
 * Stand-in for the old AMap location SDK's com.amap.api.location.LocationManagerProxy (in no
 * served AMap version), written from LocationService and NearMerMapActivity:
 * getInstance(Context), setGpsEnable(boolean), requestLocationData(String provider,
 * long minTime, float minDistance, AMapLocationListener), removeUpdates(AMapLocationListener),
 * destroy().
 *
 * It asks Android's LocationManager for fixes (network provider, plus GPS when enabled; the
 * last known fix first, then updates), looks each fix up with Android's Geocoder on a worker
 * thread (province = admin area, city = locality or sub-admin area, district = sub-locality,
 * address = the address lines) and hands the AMapLocation to onLocationChanged(AMapLocation)
 * on the main thread. Without an address the fields stay null. Coordinates are the device's
 * own (no conversion).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";

	private static final ExecutorService sWorker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "amap-location");
					t.setDaemon(true);
					return t;
				}
			});

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Bridge> mBridges = new IdentityHashMap<AMapLocationListener, Bridge>();
	private boolean mGpsEnable;

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A proxy of its own for the caller; destroy() stops only its requests. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Whether "lbs" requests also use GPS; set before requestLocationData. */
	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	/** Starts fixes for the listener: the last known one first, then updates. */
	public void requestLocationData(String provider, long minTime,
			float minDistance, AMapLocationListener listener) {
		if (listener == null || mLocationManager == null) {
			return;
		}
		removeUpdates(listener);
		Bridge bridge = new Bridge(listener);
		synchronized (mBridges) {
			mBridges.put(listener, bridge);
		}
		// the app asks for "lbs": network positioning, plus GPS when enabled
		List<String> providers = new ArrayList<String>();
		// The provider argument is ignored here, unlike the real SDK, which locates by the
		// provider it is given.
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (mGpsEnable) {
			providers.add(LocationManager.GPS_PROVIDER);
		}

		Location last = null;
		for (String p : providers) {
			try {
				Location l = mLocationManager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "no last fix from " + p + ": " + e);
			}
		}
		if (last != null) {
			bridge.onLocationChanged(last);
		}
		for (String p : providers) {
			try {
				mLocationManager.requestLocationUpdates(p, minTime, minDistance,
						bridge, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// provider missing or permission refused
				Log.w(TAG, "no updates from " + p + ": " + e);
			}
		}
	}

	/** Stops the listener's fixes. */
	public void removeUpdates(AMapLocationListener listener) {
		Bridge bridge;
		synchronized (mBridges) {
			bridge = mBridges.remove(listener);
		}
		if (bridge != null) {
			bridge.stop();
		}
	}

	/** Stops every request of this proxy. */
	public void destroy() {
		List<AMapLocationListener> listeners;
		synchronized (mBridges) {
			listeners = new ArrayList<AMapLocationListener>(mBridges.keySet());
		}
		for (AMapLocationListener l : listeners) {
			removeUpdates(l);
		}
	}

	/** The address of the fix from Android's Geocoder, into the location's fields. */
	private void fillAddress(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> found = new Geocoder(mContext, Locale.CHINA)
					.getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return;
			}
			Address a = found.get(0);
			location.setProvince(a.getAdminArea());
			location.setCity(a.getLocality() != null ? a.getLocality() : a
					.getSubAdminArea());
			location.setDistrict(a.getSubLocality());
			location.setAddress(addressText(a));
		} catch (Exception e) {
			// no address service, no network or a bad coordinate: the fix comes without one
			Log.w(TAG, "geocoder: " + e);
		}
	}

	private static String addressText(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (a.getAddressLine(i) != null) {
				sb.append(a.getAddressLine(i));
			}
		}
		if (sb.length() == 0) {
			String[] parts = { a.getAdminArea(), a.getLocality(),
					a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare() };
			for (String part : parts) {
				if (part != null) {
					sb.append(part);
				}
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** Receives Android's fixes for one AMap listener. */
	private class Bridge implements LocationListener {
		private final AMapLocationListener mListener;
		private volatile boolean mActive = true;
		private long mLastTime = Long.MIN_VALUE;

		Bridge(AMapLocationListener listener) {
			mListener = listener;
		}

		@Override
		public void onLocationChanged(final Location fix) {
			if (!mActive || fix == null) {
				return;
			}
			synchronized (this) {
				// an older fix than the one delivered last is dropped
				if (fix.getTime() < mLastTime) {
					return;
				}
				mLastTime = fix.getTime();
			}
			final AMapLocation location = new AMapLocation(fix);
			sWorker.execute(new Runnable() {
				@Override
				public void run() {
					fillAddress(location);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mActive) {
								mListener.onLocationChanged(location);
							}
						}
					});
				}
			});
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (mActive) {
				mListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (mActive) {
				mListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (mActive) {
				mListener.onStatusChanged(provider, status, extras);
			}
		}

		void stop() {
			mActive = false;
			try {
				mLocationManager.removeUpdates(this);
			} catch (RuntimeException e) {
				Log.w(TAG, "removeUpdates: " + e);
			}
		}
	}
}
