/*
 * Holds a status block and a list of groups. Each group has an id, a name and a menu list of items
 * carrying category id, name, price, discount price, content and images.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class MenuType implements Serializable{

	private static final long serialVersionUID = -4996869415453566894L;

	public StatusEntity status;

	public List<DataEntity> data;
	
	public static class DataEntity implements Serializable{
		private static final long serialVersionUID = -1541331534146833407L;
		public String id;
		public String name;
		public List<MenuEntity> menu;
		public static class MenuEntity implements Serializable{
			private static final long serialVersionUID = -4487743848487291193L;
			public String id;
			public String cateid;
			public String name;
			public String price;
			public String discount_price;
			public String content;
			public String images;
			/**
			 * count starts at 0 and changes only through setCount or direct field writes. Because
			 * it is not transient, Java serialization carries its current value along.
			 */
			public int count = 0;
			public int getCount() {
				return count;
			}
			public void setCount(int count) {
				this.count = count;
			}
			
			
		}
	}
	
	public static class StatusEntity implements Serializable{

	private static final long serialVersionUID = 2686615293387125584L;
	public int code;
	public String msg;
}
}
