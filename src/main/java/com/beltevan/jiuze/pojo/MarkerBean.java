/*
 * Holds a paged result of shops in two lists, list and recommend, under one data block, together
 * with a status code and paging counters. Both entry types share fields such as coordinates,
 * distance and a supportlist of id and name pairs. Each declares its own SupportlistEntity, so
 * elements of one cannot be assigned to the other. Only recommend entries add a number field.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class MarkerBean implements Serializable {
	private static final long serialVersionUID = -6855715715694020103L;
	public StatusEntity status;
	public PagingEntity paging;
	public DataEntity data;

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
		public List<ListEntity> list;
		public List<RecommendEntity> recommend;

		public static class RecommendEntity {
			public String id;
			public String name;
			public String logo;
			public String address;
			public int star;
			public String iscollect;
			public String support_ids;
			public String shop_hours;
			public String distance;
			public String lng;
			public String lat;
			public String number;
			public List<SupportlistEntity> supportlist;

			public static class SupportlistEntity {
				public String id;
				public String name;
			}
		}

		public static class ListEntity {
			public String id;
			public String name;
			public String logo;
			public String address;
			public int star;
			public String iscollect;
			public String shop_hours;
			public String distance;
			public String support_ids;
			public String lng;
			public String lat;
			public List<SupportlistEntity> supportlist;

			public static class SupportlistEntity {
				public String id;
				public String name;
			}
		}
	}
}
