/*
 * Holds a status block and a list of entries, each with a type, key, value and content string.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class SystemDataBean implements Serializable{

	private static final long serialVersionUID = 3165554755424100646L;

	public StatusEntity status;

	public List<DataEntity> data;
	
	public static class DataEntity {
		public String type;
		public String key;
		public String value;
		public String content;
	}
	
	public static class StatusEntity {
		public int code;
		public String msg;
	}
}
