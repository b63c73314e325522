/*
 * Holds a paged list of messages behind a status block. Each message has sender and receiver ids,
 * a type, an extend string, content and a read flag. It matches the message entries in
 * MerchantMSgBean without the store and user details, and here all nested types implement
 * Serializable.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 个人或商家 系统消息
 * 
 * */
public class SystemMsgBean implements Serializable{

	private static final long serialVersionUID = 7061181393910206000L;
	
	public StatusEntity status;
	public PagingEntity paging;

	public List<DataEntity> data;
	
	public static class StatusEntity implements Serializable{

		private static final long serialVersionUID = -8810338285467299566L;
		public int code;
		public String msg;
	}
	public static class PagingEntity implements Serializable{
		private static final long serialVersionUID = -3952849856730304768L;
		public int page;
		public int numberOfPage;
		public int totalCount;
	}
	
	public static class DataEntity implements Serializable{
		private static final long serialVersionUID = -3287977239616955300L;
		public String id;
		public String createtime;
		public String fromuid;
		public String touid;
		public String type;
		public String extend;
		public String content;
		public String isread;
	}

}
