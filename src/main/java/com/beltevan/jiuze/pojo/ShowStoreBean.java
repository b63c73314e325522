/*
 * Holds a status block and a list of images, each with an id and two image strings, a small one
 * and a large one.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 
 * show 图片接口
 * 
 * */
public class ShowStoreBean implements Serializable{

	private static final long serialVersionUID = 1468245111021860692L;

	public StatusEntity status;
	public List<DataEntity> data;
	
	public static class StatusEntity implements Serializable{
		private static final long serialVersionUID = -4177522075396737731L;
		public int code;
		public String msg;
	}
	
	public static class DataEntity implements Serializable{
		private static final long serialVersionUID = -5077086904023767879L;
		public String id;
		public String image;// 小图片
		public String imagelarge;//大图
	}
}
