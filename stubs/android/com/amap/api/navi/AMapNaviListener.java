/*
 * Stand-in for AMap navigation SDK's com.amap.api.navi.AMapNaviListener, with the callbacks the
 * app's route screen and speech controller (view.map.TTSController, handed to
 * AMapNavi.setAMapNaviListener by MerchantDetailActivity) need. Called on the main thread.
 */
package com.amap.api.navi;

/**
 * The real listener has many more callbacks.
 */
public interface AMapNaviListener {

	/** A route was worked out; AMapNavi.getNaviPath() holds it. */
	void onCalculateRouteSuccess();

	/** No route: a start or end point was missing (AMapNavi.ERROR_POINT_MISSING). */
	void onCalculateRouteFailure(int errorInfo);

	/** A text to speak or show (type AMapNavi.TEXT_ROUTE: a route summary). */
	void onGetNavigationText(int type, String text);
}
