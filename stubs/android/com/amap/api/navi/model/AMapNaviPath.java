/*
 * Stand-in for AMap navigation SDK's com.amap.api.navi.model.AMapNaviPath: the route that
 * AMapNavi.calculateDriveRoute worked out, with its length (metres) and time (seconds) for the
 * route screen (view.map.SimpleNaviRouteActivity).
 */
package com.amap.api.navi.model;

public class AMapNaviPath {

	private final int allLength;
	private final int allTime;

	public AMapNaviPath(int allLength, int allTime) {
		this.allLength = allLength;
		this.allTime = allTime;
	}

	/** Length in metres. */
	public int getAllLength() {
		return allLength;
	}

	/** Time in seconds. */
	public int getAllTime() {
		return allTime;
	}
}
