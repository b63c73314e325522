/*
 * Holds a paged list of payment orders behind a status block. Each entry has shop, amount and time
 * strings, an address object and a list of line items. The fields match the order entries in
 * BuyformBean except that isluck is absent, but the nested classes are separate types and cannot
 * be exchanged.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 
 * 我的支付接口
 * */
public class MyPayBean implements Serializable{

	private static final long serialVersionUID = 6859700257845505558L;

	public StatusEntity status;
	public PagingEntity paging;
	public List<DataEntity> data;
	
	public static class StatusEntity implements Serializable{
		private static final long serialVersionUID = -8673478485793041294L;
		public int code;
		public String msg;
	}
	
	public static class PagingEntity implements Serializable{
		private static final long serialVersionUID = -5445876742933003540L;
		public int page;
		public int numberOfPage;
		public int totalCount;
	}
	
	public static class DataEntity implements Serializable{

		private static final long serialVersionUID = -6553049732008470996L;

		public AddressEntity address;
		
		public String id;
		public String uid;
		public String store_id;
		public String shopaddress;
		/**
		 * Amounts are kept as strings, so arithmetic on them needs parsing first.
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
		public String booktime;//订单时间
		/**
		 * Holds one entry per line item with id, name, price and number strings; stays null until
		 * filled.
		 */
		public List<ListEntity> list;
		
		public static class AddressEntity implements Serializable{
			private static final long serialVersionUID = 3642632803663985585L;
			public String id;
			public String uid;
			public String name;
			public String phone;
			public String address;
			public String detail;
		}
		
		public static class ListEntity implements Serializable{
			private static final long serialVersionUID = -5707937441476121278L;
			public String id;
			public String name;
			public String price;
			public String number;
		}
	}
}
