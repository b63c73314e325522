/*
 * Holds a status code and message plus a list of entries with id, name, content and price strings.
 * Every nested type implements Serializable.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;
import java.util.List;

public class SubmitOrderinfo implements Serializable {

	private static final long serialVersionUID = 6661806724389110403L;

	public StatusEntity status;
	public List<DataEntity> data;

	public static class StatusEntity implements
			Serializable {

		private static final long serialVersionUID = 2143955170782916129L;

		public int code;
		public String msg;
	}

	public static class DataEntity implements Serializable {

		private static final long serialVersionUID = 1224580873506935861L;

		public String id;
		public String name;
		public String content;
		public String price;

	}

}
