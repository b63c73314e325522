/*
 * Stand-in for AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (the served map2d
 * jar has no search classes), written from NearMerMapActivity: new GeocodeSearch(Context),
 * setOnGeocodeSearchListener(OnGeocodeSearchListener), getFromLocationAsyn(RegeocodeQuery),
 * GeocodeSearch.AMAP, and the listener's onRegeocodeSearched(RegeocodeResult, int rCode) /
 * onGeocodeSearched(GeocodeResult, int).
 *
 * Reverse geocoding goes through Android's Geocoder on a worker thread; the result reaches the
 * listener on the main thread. rCode as the caller reads it: 0 = answered (the result's address
 * is null when nothing was found), 27 = the lookup failed for want of network/service.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GeocodeSearch {

	/** AMap (GCJ-02) coordinates; the stand-in takes them as the device's own. */
	public static final String AMAP = "autonavi";

	/** Answered. */
	private static final int CODE_OK = 0;
	/** The lookup could not reach its service (the caller shows a network error). */
	private static final int CODE_NETWORK = 27;

	private static final ExecutorService sWorker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "amap-geocode");
					t.setDaemon(true);
					return t;
				}
			});

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/** Looks the query's point up and answers through the listener. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				RegeocodeAddress address = null;
				int code = CODE_OK;
				LatLonPoint p = query == null ? null : query.getPoint();
				if (p != null && Geocoder.isPresent()) {
					try {
						List<Address> found = new Geocoder(mContext, Locale.CHINA)
								.getFromLocation(p.getLatitude(), p.getLongitude(), 1);
						if (found != null && !found.isEmpty()) {
							address = new RegeocodeAddress(found.get(0));
						}
					} catch (IOException e) {
						code = CODE_NETWORK;
					} catch (IllegalArgumentException e) {
						// coordinate out of range: nothing found
					}
				}
				final RegeocodeResult result = new RegeocodeResult(address);
				final int rCode = code;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						OnGeocodeSearchListener listener = mListener;
						if (listener != null) {
							listener.onRegeocodeSearched(result, rCode);
						}
					}
				});
			}
		});
	}
}
