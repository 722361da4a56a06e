package cn.evledex.library.database.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A table column with the entity field it is kept in and that field's setter.
 */
public class ColumnInfo {

	private final String columnName;
	private final Field field;
	private final Method setMethod;
	private final boolean primaryKey;

	public ColumnInfo(String columnName, Field field, Method setMethod, boolean primaryKey) {
		this.columnName = columnName;
		this.field = field;
		this.setMethod = setMethod;
		this.primaryKey = primaryKey;
	}

	public String getColumnName() {
		return columnName;
	}

	public Field getField() {
		return field;
	}

	public Method getSetMethod() {
		return setMethod;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
