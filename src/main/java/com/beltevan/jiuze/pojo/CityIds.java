/*
 * Wraps one lookup result, with district, city and province strings and a status code and message,
 * all as public fields.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;

public class CityIds implements Serializable{

	private static final long serialVersionUID = -3999608277505310171L;
	public DataEntity data;
	public StatusEntity status;

	public static class DataEntity {
		public String district;// 区
		public String city;// 市
		public String province;// 省
	}

	public static class StatusEntity {
		public int code;// 错误码
		public String msg;// 错误信息
	}
}
