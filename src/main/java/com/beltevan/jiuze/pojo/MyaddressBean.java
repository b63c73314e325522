/*
 * Holds a status block and a list of address entries, each with id, uid, name, phone, address and
 * detail strings.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 我的地址接口
 * 
 * */
public class MyaddressBean implements Serializable {

	private static final long serialVersionUID = -6488859863759608516L;

	public StatusEntity status;

	public List<DataEntity> data;

	public static class DataEntity {
		public String id;
		public String uid;
		public String name;
		public String phone;
		public String address;
		public String detail;;
	}

	public static class StatusEntity {
		public int code;
		public String msg;
	}
}
