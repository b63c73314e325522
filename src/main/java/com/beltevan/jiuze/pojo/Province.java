/*
 * Maps a province row for the xUtils database layer, with a province id and a name as columns and
 * a lazily loaded link to City rows.
 */
package com.beltevan.jiuze.pojo;

import com.beltevan.jiuze.dao.impl.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.FinderLazyLoader;

import java.io.Serializable;

/**
 * After the table is created, a unique index on provinceid and provincename is built, so inserting
 * the same pair twice fails.
 */
@Table(name = "province", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON province(provinceid,provincename)")
public class Province extends EntityBase implements Serializable {

	private static final long serialVersionUID = -8997247672878805107L;
	@Column(column = "provinceid")
	private String provinceid;
	@Column(column = "provincename")
	private String provincename;

	/**
	 * Loads City rows whose provinceid column equals this row's id column, and only when the
	 * loader is accessed.
	 */
	@Finder(valueColumn = "id", targetColumn = "provinceid")
	public FinderLazyLoader<City> city;

	public Province() {
	}

	public Province(String provinceid, String provincename) {
		super();
		this.provinceid = provinceid;
		this.provincename = provincename;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}

}
