/*
 * Holds one paged result of buy orders: a status block with an integer code and message, a paging
 * block, and a list of order entries. Each entry carries its shop, amounts, times, line items and
 * an address. Every field is public and is read or written directly. All nested types implement
 * Serializable, so the whole tree can go through Java serialization.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 我的买单接口
 * 
 * */
public class BuyformBean implements Serializable{
	private static final long serialVersionUID = -6397944448756175174L;

	public StatusEntity status;
	public PagingEntity paging;
	public List<DataEntity> data;
	
	public static class StatusEntity implements
			Serializable {
		private static final long serialVersionUID = -1499276504538335255L;
		public int code;
		public String msg;
	}
	
	public static class PagingEntity implements Serializable{
		private static final long serialVersionUID = 5517002788378808260L;
		public int page;
		public int numberOfPage;
		public int totalCount;
	}
	
	
	public static class DataEntity implements Serializable{
		private static final long serialVersionUID = 6518784077316241628L;
		public String id;
		public String uid;
		public String store_id;
		public String shopaddress;
		/**
		 * Amounts such as totalprice, fareprice, payprice and balanceprice are strings, so any
		 * arithmetic on them needs parsing first.
		 */
		public String totalprice;
		public String fareprice;
		public String paytime;
		public String createtime;
		public String paymethod;
		public String status;
		public String payprice;
		public String shopname;
		public String balanceprice;//余额
		public String cashcouponprice;//优惠券价格
		public String type;
		public String isluck;
		public String booktime;//下单时间
		/**
		 * Stays null until filled; each element holds one line item's id, name, price and number
		 * as strings.
		 */
		public List<ListEntity> list;
		public AddressEntity address;
		public static class ListEntity implements Serializable{
			private static final long serialVersionUID = -2436302365910583506L;
			public String id;
			public String name;
			public String price;
			public String number;
		}
		public static class AddressEntity implements Serializable{
			private static final long serialVersionUID = -584627980420002071L;
			public String id;
			public String uid;
			public String name;
			public String phone;
			public String address;
			public String detail;
		}
	}
}
