package cn.evledex.library.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evledex.common.database.annotations.Column;
import cn.evledex.common.database.annotations.PrimaryKey;
import cn.evledex.library.database.bean.ColumnInfo;
import cn.evledex.library.util.EvtLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of entities: each field marked with {@link Column} is one column, read and written
 * by reflection. The primary key (marked {@link PrimaryKey}) is left to the database on insert.
 */
public abstract class BaseDao<T, ID> {

	private static final String TAG = "BaseDao";

	protected Class<T> entityClass;
	protected List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();
	protected SQLiteDatabase database;

	protected abstract String getCreateTableSql();

	public abstract String getTableName();

	/** Binds the DAO to its entity class and database, creating the table when it is missing. */
	public void init(SQLiteDatabase database, Class<T> entityClass) {
		this.database = database;
		this.entityClass = entityClass;
		columnInfos.clear();
		for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null) {
					field.setAccessible(true);
					String name = field.getName();
					Method setter = null;
					try {
						setter = c.getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
								field.getType());
					} catch (NoSuchMethodException e) {
						EvtLog.w(TAG, "no setter for " + name);
					}
					columnInfos.add(new ColumnInfo(column.value(), field, setter,
							field.getAnnotation(PrimaryKey.class) != null));
				}
			}
		}
		database.execSQL(getCreateTableSql());
	}

	public boolean checkDbStatus() {
		return database != null && database.isOpen();
	}

	public List<T> query(String sql, String[] selectionArgs, Class<T> entityClass) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, selectionArgs);
			list.addAll(getResult(cursor, entityClass));
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	protected List<T> getResult(Cursor cursor, Class<T> entityClass) throws Exception {
		List<T> list = new ArrayList<T>();
		entityClass = entityClass == null ? this.entityClass : entityClass;
		while (cursor.moveToNext()) {
			T entity = entityClass.newInstance();
			for (ColumnInfo info : columnInfos) {
				int index = cursor.getColumnIndex(info.getColumnName());
				if (index == -1 || info.getSetMethod() == null) {
					continue;
				}
				Class<?> type = info.getField().getType();
				if (type == long.class || type == Long.class) {
					info.getSetMethod().invoke(entity, cursor.getLong(index));
				} else if (type == int.class || type == Integer.class) {
					info.getSetMethod().invoke(entity, cursor.getInt(index));
				} else {
					info.getSetMethod().invoke(entity, cursor.getString(index));
				}
			}
			list.add(entity);
		}
		return list;
	}

	public long insert(T entity) throws Exception {
		return database.insert(getTableName(), null, toValues(entity));
	}

	/** Inserts all or, when one fails, none. */
	public boolean batchInsert(List<T> entities) throws Exception {
		database.beginTransaction();
		try {
			for (T entity : entities) {
				if (insert(entity) == -1) {
					return false;
				}
			}
			database.setTransactionSuccessful();
			return true;
		} finally {
			database.endTransaction();
		}
	}

	public int update(T entity, String where, String[] whereArgs) {
		try {
			return database.update(getTableName(), toValues(entity), where, whereArgs);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
			return 0;
		}
	}

	public int delete(String where, String[] whereArgs) {
		return database.delete(getTableName(), where, whereArgs);
	}

	private ContentValues toValues(T entity) throws Exception {
		ContentValues values = new ContentValues();
		for (ColumnInfo info : columnInfos) {
			if (info.isPrimaryKey()) {
				continue;
			}
			Object value = info.getField().get(entity);
			if (value == null) {
				values.putNull(info.getColumnName());
			} else if (value instanceof Long) {
				values.put(info.getColumnName(), (Long) value);
			} else if (value instanceof Integer) {
				values.put(info.getColumnName(), (Integer) value);
			} else {
				values.put(info.getColumnName(), String.valueOf(value));
			}
		}
		return values;
	}
}
