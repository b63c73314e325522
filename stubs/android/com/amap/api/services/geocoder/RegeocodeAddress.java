/*
 * Stand-in for AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress, with what
 * NearMerMapActivity reads: getFormatAddress(), getStreetNumber() (never null), getProvince(),
 * getCity(), getDistrict(). GeocodeSearch fills it from an android.location.Address.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

/**
 * Missing address parts become empty strings, and the formatted address is the joined address
 * lines, or else province through street number; in the AMap SDK, AMap's search service supplies
 * these fields.
 */
public class RegeocodeAddress {

	private final String formatAddress;
	private final String province;
	private final String city;
	private final String district;
	private final StreetNumber streetNumber;

	RegeocodeAddress(Address a) {
		province = nonNull(a.getAdminArea());
		city = nonNull(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
		district = nonNull(a.getSubLocality());
		streetNumber = new StreetNumber(a.getThoroughfare(), a.getSubThoroughfare());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (a.getAddressLine(i) != null) {
				sb.append(a.getAddressLine(i));
			}
		}
		if (sb.length() == 0) {
			sb.append(province).append(city).append(district)
					.append(streetNumber.getStreet()).append(streetNumber.getNumber());
		}
		formatAddress = sb.toString();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public String getFormatAddress() {
		return formatAddress;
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

	public StreetNumber getStreetNumber() {
		return streetNumber;
	}
}
