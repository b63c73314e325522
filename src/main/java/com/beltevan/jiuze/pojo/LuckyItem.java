package com.beltevan.jiuze.pojo;

/**
 * Plain mutable holder with no validation; every field starts null or zero.
 */
public class LuckyItem {
	private String w_id;
	private String w_cust_id;
	private String w_cash;
	/**
	 * The only numeric field; stays 0 until set, and getW_time returns 0 if never assigned.
	 */
	private long w_time;
	private String c_id;
	private String c_nicname;

	/**
	 * @return the w_id
	 */
	public String getW_id() {
		return w_id;
	}

	/**
	 * @param w_id
	 *            the w_id to set
	 */
	public void setW_id(String w_id) {
		this.w_id = w_id;
	}

	/**
	 * @return the w_cust_id
	 */
	public String getW_cust_id() {
		return w_cust_id;
	}

	/**
	 * @param w_cust_id
	 *            the w_cust_id to set
	 */
	public void setW_cust_id(String w_cust_id) {
		this.w_cust_id = w_cust_id;
	}

	/**
	 * @return the w_cash
	 */
	public String getW_cash() {
		return w_cash;
	}

	/**
	 * @param w_cash
	 *            the w_cash to set
	 */
	public void setW_cash(String w_cash) {
		this.w_cash = w_cash;
	}

	/**
	 * @return the w_time
	 */
	public long getW_time() {
		return w_time;
	}

	/**
	 * @param w_time
	 *            the w_time to set
	 */
	public void setW_time(long w_time) {
		this.w_time = w_time;
	}

	/**
	 * @return the c_id
	 */
	public String getC_id() {
		return c_id;
	}

	/**
	 * @param c_id
	 *            the c_id to set
	 */
	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	/**
	 * @return the c_nicname
	 */
	public String getC_nicname() {
		return c_nicname;
	}

	/**
	 * @param c_nicname
	 *            the c_nicname to set
	 */
	public void setC_nicname(String c_nicname) {
		this.c_nicname = c_nicname;
	}

}
