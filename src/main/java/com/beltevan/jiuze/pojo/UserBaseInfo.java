package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息: the "data" object of api/user/login and api/user/detail (Gson, field names = JSON keys).
 * An empty instance is also the payload of most EventBus events.
 */
public class UserBaseInfo implements Serializable {

	/**
	 * Fixed because the object may be serialized; changing it breaks older serialized copies.
	 */
	private static final long serialVersionUID = 4460203865395411853L;

	/**
	 * Public fields named after the JSON keys, since Gson maps keys onto field names; renaming a
	 * field stops that key from being read.
	 */
	public String token;
	public String uid;
	/** "1" 会员, "2" 商家 */
	public String type;
	public String phone;
	public String nickname;
	public String head;
	/** "0" / "1" */
	public String gender;
	/** "0" when unset, else epoch seconds */
	public String birthday;
	public String membernum;
	/**
	 * Amounts are kept as the strings received, so parse them before doing arithmetic.
	 */
	public String balance;
	public String cash_money;
	/** 推荐码 */
	public String code;
	public Store store;

	public String getUid() {
		return uid;
	}

	/**
	 * 商家店铺
	 */
	public static class Store implements Serializable {

		private static final long serialVersionUID = -1964446290185838221L;

		public String id;
		public String name;
		public String logo;
		public String address;
		public String contact;
		public String store_license;
		/** "0" while not audited */
		public String isaudit;
		public String proinceid;
		public String cityid;
		public List<Typelist> typelist;

		public static class Typelist implements Serializable {

			private static final long serialVersionUID = 6914373934806451201L;

			public String id;
			public String name;
		}
	}
}
