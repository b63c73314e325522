// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores entities in one SQLite database file ("xUtils.db"). A table is made from the entity's
 * fields on its first save: the int field `id` is the autoincrement key, String and int fields
 * are columns (named by @Column or the field name).
 */
public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Entity> ENTITIES = new HashMap<Class<?>, Entity>();

	private final SQLiteDatabase database;
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = app.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	public synchronized void save(Object entity) throws DbException {
		Entity info = entityOf(entity.getClass());
		createTableIfNotExist(info);
		ContentValues values = new ContentValues();
		try {
			for (int i = 0; i < info.fields.size(); i++) {
				putValue(values, info.columns.get(i), info.fields.get(i).get(entity));
			}
			long rowId = database.insertOrThrow(quote(info.table), null, values);
			if (info.id != null) {
				info.id.set(entity, (int) rowId);
			}
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	/** All rows matching the selector, or null when the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, null);
	}

	/** The first matching row, or null when there is none or the table does not exist. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = query(selector, "1");
		return rows == null || rows.isEmpty() ? null : (T) rows.get(0);
	}

	private List<Object> query(Selector selector, String limit) throws DbException {
		Entity info = entityOf(selector.getEntityType());
		if (!tableExists(info.table)) {
			return null;
		}
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			cursor = database.query(quote(info.table), null, selector.getWhere(), selector.getWhereArgs(),
					null, null, null, limit);
			while (cursor.moveToNext()) {
				result.add(read(info, cursor));
			}
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private Object read(Entity info, Cursor cursor) throws ReflectiveOperationException {
		Object entity = info.constructor.newInstance();
		if (info.id != null) {
			readField(entity, info.id, cursor, cursor.getColumnIndex(info.idColumn));
		}
		for (int i = 0; i < info.fields.size(); i++) {
			readField(entity, info.fields.get(i), cursor, cursor.getColumnIndex(info.columns.get(i)));
		}
		return entity;
	}

	private static void readField(Object entity, Field field, Cursor cursor, int index)
			throws IllegalAccessException {
		if (index < 0 || cursor.isNull(index)) {
			return;
		}
		if (field.getType() == String.class) {
			field.set(entity, cursor.getString(index));
		} else {
			field.set(entity, cursor.getInt(index));
		}
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof String) {
			values.put(column, (String) value);
		} else {
			values.put(column, (Integer) value);
		}
	}

	private void createTableIfNotExist(Entity info) throws DbException {
		if (tableExists(info.table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.table)).append(" (");
		String separator = "";
		if (info.id != null) {
			sql.append(quote(info.idColumn)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			separator = ", ";
		}
		for (int i = 0; i < info.fields.size(); i++) {
			String sqlType = info.fields.get(i).getType() == String.class ? "TEXT" : "INTEGER";
			sql.append(separator).append(quote(info.columns.get(i))).append(' ').append(sqlType);
			separator = ", ";
		}
		sql.append(')');
		execute(sql.toString());
		tables.add(info.table);
		if (info.afterCreated.length() > 0) {
			execute(info.afterCreated);
		}
	}

	private void execute(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	private boolean tableExists(String table) throws DbException {
		if (tables.contains(table)) {
			return true;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table });
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				tables.add(table);
				return true;
			}
			return false;
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static synchronized Entity entityOf(Class<?> type) throws DbException {
		Entity info = ENTITIES.get(type);
		if (info == null) {
			info = new Entity(type);
			ENTITIES.put(type, info);
		}
		return info;
	}

	/** How one entity class maps to its table. */
	private static class Entity {
		final String table;
		final String afterCreated;
		final Constructor<?> constructor;
		Field id;
		String idColumn;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();

		Entity(Class<?> type) throws DbException {
			Table tableAnnotation = type.getAnnotation(Table.class);
			String name = tableAnnotation == null ? "" : tableAnnotation.name();
			table = name.length() > 0 ? name : type.getName().replace('.', '_');
			afterCreated = tableAnnotation == null ? "" : tableAnnotation.execAfterTableCreated();
			try {
				constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new DbException(type.getName() + " has no no-argument constructor", e);
			}
			// superclass fields first, so the id of a base class comes first
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				hierarchy.add(0, c);
			}
			for (Class<?> c : hierarchy) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| field.getAnnotation(Finder.class) != null || !isColumnType(field.getType())) {
						continue;
					}
					field.setAccessible(true);
					Column column = field.getAnnotation(Column.class);
					String columnName = column != null && column.column().length() > 0 ? column.column() : field.getName();
					// Only a non-String field named exactly "id" becomes the autoincrement key
					// here, while xUtils 2 also takes a field marked @Id or named "_id".
					if (id == null && field.getName().equals("id") && field.getType() != String.class) {
						id = field;
						idColumn = columnName;
					} else {
						fields.add(field);
						columns.add(columnName);
					}
				}
			}
		}

		/**
		 * Only String, int and Integer fields become columns in this stub, while xUtils 2 also
		 * maps long, boolean, double, float, short, byte, char, byte[] and Date fields. Fields of
		 * those other types are skipped here, so they are never written on save and stay at their
		 * default values when a row is read back.
		 */
		private static boolean isColumnType(Class<?> type) {
			return type == String.class || type == int.class || type == Integer.class;
		}
	}
}
