/*
 * Stand-in for AMap search SDK's com.amap.api.services.geocoder.StreetNumber: the street and
 * house number of a reverse-geocoded point. NearMerMapActivity joins getStreet() + getNumber(),
 * so a part the Geocoder does not know is "".
 */
package com.amap.api.services.geocoder;

public class StreetNumber {

	private final String street;
	private final String number;

	StreetNumber(String street, String number) {
		this.street = street == null ? "" : street;
		this.number = number == null ? "" : number;
	}

	public String getStreet() {
		return street;
	}

	public String getNumber() {
		return number;
	}
}
