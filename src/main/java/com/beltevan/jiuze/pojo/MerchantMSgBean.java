/*
 * Holds a paged list of messages with a status block. Each message carries sender and receiver
 * ids, a type, an extend string, its content and a read flag. Optional sender and receiver details
 * are split by kind: store entries have id, name and address, and user entries have uid, membernum
 * and nickname.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 
 * 各种消息
 * 
 * */
public class MerchantMSgBean implements Serializable {
	private static final long serialVersionUID = 7541839320967353264L;
	public StatusEntity status;
	public PagingEntity paging;
	public List<DataEntity> data;

	public static class StatusEntity {
		public int code;
		public String msg;
	}

	public static class PagingEntity {
		public int page;
		public int numberOfPage;
		public int totalCount;
	}

	public static class DataEntity {
		public String id;
		public String createtime;
		public String fromuid;
		public String touid;
		public String type;
		public String extend;
		public String content;
		public String isread;
		/**
		 * Paired store and user types are separate classes with identical fields.
		 */
		public FromstoreEntity fromstore;
		public TostoreEntity tostore;
		public FromuserEntity fromuser;
		public TouserEntity touser;

		public static class TouserEntity {
			public String uid;
			public String membernum;
			public String nickname;
		}

		public static class FromstoreEntity {
			public String id;
			public String name;
			public String address;
		}

		public static class TostoreEntity {
			public String id;
			public String name;
			public String address;
		}

		public static class FromuserEntity {
			public String uid;
			public String membernum;
			public String nickname;
		}
	}
}
