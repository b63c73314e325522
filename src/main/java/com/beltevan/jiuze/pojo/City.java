/*
 * Maps a city row to the xUtils "city" table, with the id column coming from EntityBase.
 * provinceid ties each city to its province, and implementing Serializable lets a City be passed
 * between components.
 */
package com.beltevan.jiuze.pojo;

import com.beltevan.jiuze.dao.impl.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 市: a row of api/other/cityListbyPid, kept in the local DB (xUtils entity like Province).
 */
@Table(name = "city")
public class City extends EntityBase implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized cities compatible when the class changes.
	 */
	private static final long serialVersionUID = 3377013934526722516L;
	@Column(column = "cityid")
	private String cityid;
	@Column(column = "provinceid")
	private String provinceid;
	@Column(column = "cityname")
	private String cityname;
	@Column(column = "zipcode")
	private String zipcode;

	/**
	 * For rows read from the database.
	 */
	public City() {
	}

	/**
	 * Builds a city with all four columns; the id is not set here.
	 */
	public City(String cityid, String provinceid, String cityname, String zipcode) {
		super();
		this.cityid = cityid;
		this.provinceid = provinceid;
		this.cityname = cityname;
		this.zipcode = zipcode;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
