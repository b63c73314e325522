/*
 * Holds a status block and a list of entries, each with a name, content and price.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class MerchantBooking implements Serializable{

	private static final long serialVersionUID = 8587683819773045680L;

	public StatusEntity status;

	public List<DataEntity> data;
	
	public static class DataEntity implements Serializable{
		private static final long serialVersionUID = 8000747264449907947L;
		public String id;
		public String name;
		public String content;
		public String price;
		
		/**
		 * Every new entry starts with the string "1" and keeps it until the setter or a direct
		 * field write changes it.
		 */
		public String is_select = "1";

		public String getIs_select() {
			return is_select;
		}

		public void setIs_select(String is_select) {
			this.is_select = is_select;
		}
		
	}
	
	public static class StatusEntity implements Serializable{

	private static final long serialVersionUID = 7778865980272599593L;
	public int code;
	public String msg;
}
}
