/*
 * Stand-in for the old AMap location SDK's com.amap.api.location.AMapLocation: an
 * android.location.Location with the address parts the app reads (getProvince(), getCity(),
 * getDistrict(), getAddress()) and getAMapException().getErrorCode() (0 = good fix).
 * LocationManagerProxy fills it from Android's LocationManager and Geocoder.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String district;
	private String address;
	private final AMapLocException exception = new AMapLocException(
			AMapLocException.ERROR_CODE_NONE, "success");

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Always code 0 here; the real SDK gives other codes for failed fixes.
	 */
	public AMapLocException getAMapException() {
		return exception;
	}

	void setProvince(String province) {
		this.province = province;
	}

	void setCity(String city) {
		this.city = city;
	}

	void setDistrict(String district) {
		this.district = district;
	}

	void setAddress(String address) {
		this.address = address;
	}
}
