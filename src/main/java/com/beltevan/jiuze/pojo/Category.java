/*
 * Plain serializable pair of a public id and name.
 */
package com.beltevan.jiuze.pojo;

import java.io.Serializable;

public class Category implements Serializable{

	private static final long serialVersionUID = -4581005133446412966L;
	public String id; 
	public String name; 
}
