/*
 * A plain Serializable holder for a located or picked place: province, city and district names
 * with their ids, a detail address, a street, and latitude and longitude. Names and ids are set
 * separately, and nothing here keeps them in agreement.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;

/**
 * 定位/选点结果: names and ids of the region, the address and the coordinates.
 * Cached as "myLocation" and passed as the "data" extra of the map picker.
 */
public class MyLocation implements Serializable {

	private static final long serialVersionUID = -2373529611446498147L;

	private String province_name;
	private String city_name;
	private String dis_name;
	private String provinceid;
	private String cityid;
	private String disid;
	private String detail;
	private String street;
	/**
	 * The coordinates are primitives, so a location whose lat and lng were never set reads as 0.0
	 * rather than null.
	 */
	private double lat;
	private double lng;

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getDis_name() {
		return dis_name;
	}

	public void setDis_name(String dis_name) {
		this.dis_name = dis_name;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public void setDisid(String disid) {
		this.disid = disid;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
