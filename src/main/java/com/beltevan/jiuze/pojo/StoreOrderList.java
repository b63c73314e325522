/*
 * Serializable pair of an id and a name, both public.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;

public class StoreOrderList implements Serializable {

	private static final long serialVersionUID = 1022587702883024282L;

	public String id;
	public String name;
}
