// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A query on one entity's table: from(Class), optionally where(column, op, value). */
public class Selector {

	private final Class<?> entityType;
	private String where;
	private final List<String> whereArgs = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** The value is passed as a parameter, never written into the SQL. */
	public Selector where(String columnName, String op, Object value) {
		whereArgs.clear();
		if (value == null) {
			boolean not = "!=".equals(op) || "<>".equals(op);
			where = "\"" + columnName + "\"" + (not ? " IS NOT NULL" : " IS NULL");
		} else {
			where = "\"" + columnName + "\" " + op + " ?";
			if (value instanceof Boolean) {
				whereArgs.add((Boolean) value ? "1" : "0");
			} else {
				whereArgs.add(String.valueOf(value));
			}
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause with ? placeholders, or null for all rows. */
	public String getWhere() {
		return where;
	}

	public String[] getWhereArgs() {
		return whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]);
	}
}
