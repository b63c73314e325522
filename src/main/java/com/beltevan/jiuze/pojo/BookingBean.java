package com.beltevan.jiuze.pojo;

/**
 * Answer of api/store/submitOrder (预订): the same status/data shape as MerchantBuyformBean,
 * so it is that bean under the name its callers use.
 */
public class BookingBean extends MerchantBuyformBean {

	/**
	 * Fixed so serialized copies stay readable when the class changes.
	 */
	private static final long serialVersionUID = -3117964218794394590L;
}
