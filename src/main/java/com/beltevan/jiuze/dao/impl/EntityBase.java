package com.beltevan.jiuze.dao.impl;

/**
 * Base of the xUtils DB entities: the field named "id" is the auto-increment primary key.
 */
public class EntityBase {

	/**
	 * Zero on a new object until set.
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
