/*
 * Runtime annotation placed on a type to give its table name, which must always be supplied.
 */
package com.veltanor.babypass.base.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public @interface Table {

	/**
	 * 数据库表名
	 */
	public String name();

}
