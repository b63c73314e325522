/*
 * Holds a status block and a list of entries. Each entry has a number, price, uid and the store it
 * refers to. The store's id, name, logo and collect flag are strings, while star and iscomment are
 * ints.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class StoreBiddingListBean implements
		Serializable {

	private static final long serialVersionUID = -1524196356385146678L;

	public StatusEntity status;
	public List<DataEntity> data;

	public static class StatusEntity implements
			Serializable {

		private static final long serialVersionUID = -2544957102276086295L;

		public int code;
		public String msg;
	}

	public static class DataEntity implements Serializable {

		private static final long serialVersionUID = 9101176757454454274L;
		public String number;
		public StoreEntity store;
		public String price;
		public String uid;

		/**
		 * The getters and setters read and write the same public fields, so direct field access
		 * and accessor calls always see the same values.
		 */
		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public StoreEntity getStore() {
			return store;
		}

		public void setStore(StoreEntity store) {
			this.store = store;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public static class StoreEntity implements Serializable {
			private static final long serialVersionUID = -8332754065304561270L;

			public String id;
			public String name;
			public String logo;
			public String iscollect;
			public int star;
			public int iscomment;
		}

	}

}
