/*
 * Stand-in for AMap navigation SDK's com.amap.api.navi.AMapNavi (the served one needs native 3D
 * code), written from MerchantDetailActivity (getInstance(Context),
 * setAMapNaviListener(AMapNaviListener)) and what its route screen needs:
 * calculateDriveRoute(from, to, wayPoints, strategy), getNaviPath(), removeAMapNaviListener.
 *
 * No routing service: a drive route is the straight segment between the points (great-circle
 * distance), driven at an average city speed. The listeners hear onCalculateRouteSuccess()
 * and a spoken summary (onGetNavigationText), or onCalculateRouteFailure when a point is
 * missing, on the main thread.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

	/** Failure code: no start or no end point. */
	public static final int ERROR_POINT_MISSING = 1;
	/** Text type of a route summary. */
	public static final int TEXT_ROUTE = 1;

	/** Average city driving speed, metres per second (30 km/h). */
	private static final double AVERAGE_SPEED = 30000.0 / 3600.0;
	private static final double EARTH_RADIUS = 6371000.0;

	private static AMapNavi sInstance;

	private final List<AMapNaviListener> mListeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath mPath;

	private AMapNavi() {
	}

	/**
	 * The context is ignored here; the real AMapNavi works from it.
	 */
	public static synchronized AMapNavi getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AMapNavi();
		}
		return sInstance;
	}

	/** Adds a listener (once). */
	public synchronized void setAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void removeAMapNaviListener(AMapNaviListener listener) {
		mListeners.remove(listener);
	}

	/** The last route worked out, or null. */
	public synchronized AMapNaviPath getNaviPath() {
		return mPath;
	}

	/**
	 * Works out a drive route from the first start point through the way points to the first end
	 * point; the strategy is not used. False (and onCalculateRouteFailure) when a point is missing.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || from.get(0) == null || to == null
				|| to.isEmpty() || to.get(0) == null) {
			notifyFailure(ERROR_POINT_MISSING);
			return false;
		}
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			for (NaviLatLng p : wayPoints) {
				if (p != null) {
					points.add(p);
				}
			}
		}
		points.add(to.get(0));
		double meters = 0;
		for (int i = 1; i < points.size(); i++) {
			meters += distance(points.get(i - 1), points.get(i));
		}
		// Unlike a real road route, this is straight-line metres at 30 km/h: 10 km gives 1200 s.
		final AMapNaviPath path = new AMapNaviPath((int) Math.round(meters),
				(int) Math.round(meters / AVERAGE_SPEED));
		synchronized (this) {
			mPath = path;
		}
		final String text = "路线规划成功，全程约" + formatKm(path.getAllLength())
				+ "公里，预计用时" + Math.max(1, Math.round(path.getAllTime() / 60.0)) + "分钟";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : listeners()) {
					l.onCalculateRouteSuccess();
					l.onGetNavigationText(TEXT_ROUTE, text);
				}
			}
		});
		return true;
	}

	private void notifyFailure(final int code) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : listeners()) {
					l.onCalculateRouteFailure(code);
				}
			}
		});
	}

	private synchronized List<AMapNaviListener> listeners() {
		return new ArrayList<AMapNaviListener>(mListeners);
	}

	private static String formatKm(int meters) {
		return String.format(java.util.Locale.US, "%.1f", meters / 1000.0);
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(NaviLatLng a, NaviLatLng b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
