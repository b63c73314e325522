/*
 * Holds a status block and one entry with an id, version, platform, url, memo and creation time,
 * all strings. Both nested types implement Serializable.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;

public class UpdateBean implements Serializable{

	private static final long serialVersionUID = -8140077800012695812L;

	public StatusEntity status;
	public DataEntity data;
	
	public static class StatusEntity implements Serializable{

		private static final long serialVersionUID = -2531804912101819004L;
		public int code;
		public String msg;
	}
	
	public static class DataEntity implements Serializable{
		private static final long serialVersionUID = 2350713872523378779L;
		public String id;
		public String version;
		public String platform;
		public String url;
		public String memo;
		public String createtime;
	}
}
