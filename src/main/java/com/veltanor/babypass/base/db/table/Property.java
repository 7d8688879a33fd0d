/*
 * Links one entity field to a column name and a text default, and reads or writes that field by
 * reflection for BaseDb.
 */
package com.veltanor.babypass.base.db.table;

import java.lang.reflect.Field;

/** 表中的一个列: 列名、对应的字段、默认值 */
public class Property {

	/** 列名 */
	private String column;

	/** 默认值, 空串表示没有 */
	private String defaultValue;

	/** 实体中对应的字段 */
	private Field field;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		// Made accessible once here so get and set also work on private fields.
		field.setAccessible(true);
		this.field = field;
	}

	/**
	 * 读取实体中该字段的值
	 */
	public Object get(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot read " + field, e);
		}
	}

	/**
	 * 设置实体中该字段的值; 基本类型的字段遇到 null 时保持原值
	 */
	public void set(Object entity, Object value) {
		// A NULL column read for an int field leaves its current value instead of making Field.set
		// throw.
		if (value == null && field.getType().isPrimitive()) {
			return;
		}
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot write " + field, e);
		}
	}
}
