/*
 * Holds run-time values shared across screens in one lazily created instance: the user id, the
 * last location and the chosen province and city. The values live only in memory, so they are gone
 * when the process ends.
 */
package com.beltevan.jiuze.common;

import com.amap.api.location.AMapLocation;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.Province;

/**
 * 运行期共享的参数：用户编号、定位、当前选择的省市
 */
public class CommParam {

	private static CommParam instance;

	private String uid;
	private AMapLocation location;
	private Province current_province;
	private City current_city;

	private CommParam() {
	}

	/**
	 * Synchronized so two threads calling at the same moment cannot each create an instance.
	 */
	public static synchronized CommParam getInstance() {
		if (instance == null) {
			instance = new CommParam();
		}
		return instance;
	}

	public String getUid() {
		return uid;
	}

	public AMapLocation getLocation() {
		return location;
	}

	public void setLocation(AMapLocation location) {
		this.location = location;
	}

	public void setCurrent_province(Province current_province) {
		this.current_province = current_province;
	}

	public City getCurrent_city() {
		return current_city;
	}

	public void setCurrent_city(City current_city) {
		this.current_city = current_city;
	}

}
