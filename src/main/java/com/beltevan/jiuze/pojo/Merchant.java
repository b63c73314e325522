/*
 * Describes one shop as public string fields, plus a join date split into year, month and day and
 * a list of support entries of id and name.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class Merchant implements Serializable {

	private static final long serialVersionUID = 6322587580004300487L;

	public String id;
	public String uid;
	public String name;

	public String logo;
	public String address;
	public String contact;
	public String shop_hours;
	public String number;
	public String support_ids;
	public String description;
	public String buy_know;
	public String iscollect;
	public String iscomment;
	public String createtime;
	public String star;
	public String lng;
	public String lat;
	public String commentCount;
	public String commentTotal;
	public String distance;
	public Jointime jointime;
	public List<Supportlist> supportlist;

	/**
	 * Jointime and Supportlist are inner, not static, classes. Each instance holds a reference to
	 * a Merchant and must be created through one, and serializing it also writes that Merchant.
	 */
	public class Jointime implements Serializable {
		private static final long serialVersionUID = 6330624173855717417L;

		public String year;
		public String month;
		public String day;

	}

	public class Supportlist implements Serializable {

		private static final long serialVersionUID = 2638157337115240318L;
		public String id;
		public String name;

	}
}
