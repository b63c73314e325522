/*
 * Holds a paged list of orders behind a status block. Each order has shop, amount, payment and
 * time strings and a list of line items.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class TakeOutBean implements Serializable{

	private static final long serialVersionUID = -5738487784105410584L;

	public StatusEntity status;

	public List<DataEntity> data;
	public PagingEntity paging;
	
	public static class DataEntity {
		public String id;
		public String uid;
		public String store_id;
		public String totalprice;
		public String fareprice;
		public String paytime;
		public String createtime;
		public String paymethod;
		public String status;
		public String payprice;
		public String shopname;
		public String type;
		public String balanceprice;
		public String cashcouponprice;
		/**
		 * Here address is a single string, not an address object as in BuyformBean and MyPayBean.
		 */
		public String address;
		public String booktime;
		public List<ListEntity> list;
		public static class ListEntity {
			public String id;
			public String name;
			public String price;
			public String number;
		}
	}
	
	public static class StatusEntity {
		public int code;
		public String msg;
	}
	
	public static class PagingEntity {
		public int page;
		public int numberOfPage;
		public int totalCount;
	}
}
