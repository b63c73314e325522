package com.beltevan.jiuze.pojo;

import com.beltevan.jiuze.dao.impl.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 区: a row of api/other/districtByCityId, kept in the local DB (xUtils entity like Province).
 */
@Table(name = "district")
public class District extends EntityBase implements Serializable {

	private static final long serialVersionUID = -6455326318207781427L;
	/**
	 * These names are the columns of the local table; renaming one loses the data stored under the
	 * old name.
	 */
	@Column(column = "cityid")
	private String cityid;
	@Column(column = "districtid")
	private String districtid;
	@Column(column = "districtname")
	private String districtname;

	/**
	 * For rows read from the database.
	 */
	public District() {
	}

	/**
	 * There are no setters, so in this class the fields are written only here.
	 */
	public District(String cityid, String districtid, String districtname) {
		super();
		this.cityid = cityid;
		this.districtid = districtid;
		this.districtname = districtname;
	}

	public String getCityid() {
		return cityid;
	}

	public String getDistrictid() {
		return districtid;
	}

	public String getDistrictname() {
		return districtname;
	}
}
