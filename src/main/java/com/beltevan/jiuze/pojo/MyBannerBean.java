/*
 * Holds a status code and message plus a list of entries, each with an id, image string, name and
 * type. All types implement Serializable.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 
 * banner接口
 * 
 * */
public class MyBannerBean implements Serializable{

	private static final long serialVersionUID = -4343012554165151488L;

	public StatusEntity status;

	public List<DataEntity> data;
	
	public static class DataEntity implements Serializable{
		private static final long serialVersionUID = -5041543054752459452L;
		public String id;
		public String image;
		public String name;
		public String type;
	}
	
	public static class StatusEntity implements Serializable{
		
		private static final long serialVersionUID = -7204510253565472051L;
		public int code;
		public String msg;
	}
}
