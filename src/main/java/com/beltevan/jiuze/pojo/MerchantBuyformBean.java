/*
 * Holds a single order view behind a status block: shop name and address, total, fare, coupon and
 * balance amounts, a type string, and line items with id, name, price and number.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class MerchantBuyformBean implements Serializable {

	private static final long serialVersionUID = 2238194508640440634L;

	public StatusEntity status;
	public DataEntity data;

	public static class StatusEntity implements
			Serializable {

		private static final long serialVersionUID = -574600348123927902L;
		public int code;
		public String msg;
	}
	public static class DataEntity implements Serializable {

		private static final long serialVersionUID = 1465849576297507399L;
		public String id;
		public String shopname;
		public String shopaddress;
		/**
		 * Unlike the lowercase price fields in the other order beans, these names use camel case,
		 * such as totalPrice and farePrice.
		 */
		public String totalPrice;
		public String farePrice;
		public String cashcouponPrice;
		public String balancePrice;
		public String type;
		public List<ListEntity> list;

		public static class ListEntity implements Serializable {
			private static final long serialVersionUID = -4164071638273603605L;

			public String id;
			public String name;
			public String price;
			public String number;
		}
	}
}
