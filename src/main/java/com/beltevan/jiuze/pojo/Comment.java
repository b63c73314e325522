/*
 * Holds a page of reviews: a status code and message, paging counters, and a list of entries with
 * shop, nickname, text, star value and attached images. Each image entry carries an original URL,
 * a small URL and a key. Fields are public and stay null or zero until something fills them.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

	private static final long serialVersionUID = 6408640947283339206L;
	public StatusEntity status;
	public PagingEntity paging;
	public List<DataEntity> data;

	public static class StatusEntity implements Serializable {

		private static final long serialVersionUID = -7896673674491609473L;

		public int code;
		public String msg;
	}

	public static class PagingEntity implements Serializable {

		private static final long serialVersionUID = -4331544853815648472L;

		public int page;
		public int numberOfPage;
		public int totalCount;

	}

	public static class DataEntity implements Serializable {

		private static final long serialVersionUID = 7502521441465934917L;
		public String id;
		public String store_id;
		public String uid;
		public String content;
		public String star;
		public String createtime;
		public String nickname;
		public String shopname;
		public String address;
		public List<ImagesEntity> images;

		public static class ImagesEntity {
			 public String originUrl;
		     public String smallUrl;
		     public String key;
		}

	};
}
