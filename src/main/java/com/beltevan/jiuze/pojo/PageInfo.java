package com.beltevan.jiuze.pojo;

/**
 * The "paging" object of list answers.
 */
public class PageInfo {

	/**
	 * Stays 0 until set.
	 */
	private int page;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
