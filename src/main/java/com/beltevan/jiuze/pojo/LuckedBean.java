/*
 * Holds one draw result: a status block and a single data entry with title, year, month, creation
 * time and a list of entries. Each entry carries uid, nickname and cash amount as strings. All
 * nested types implement Serializable, so the object can pass whole through Java serialization.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

/*
 * 中奖接口
 * 
 * */
public class LuckedBean implements Serializable {

	private static final long serialVersionUID = -8773176191087322123L;

	public StatusEntity status;
	public DataEntity data;

	public static class StatusEntity implements Serializable {

		private static final long serialVersionUID = -2451091763543625463L;

		public int code;
		public String msg;
	}

	public static class DataEntity implements Serializable {

		private static final long serialVersionUID = 4268134497041255773L;
		public String id;
		public String title;
		public String year;
		public String month;
		public String createtime;
		public List<ListEntity> list;

		public static class ListEntity implements Serializable {

			private static final long serialVersionUID = -6115221880928485873L;

			public String id;
			public String uid;
			public String nickname;
			public String cash;
			public String createtime;
		}
	}

}
