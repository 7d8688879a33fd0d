/*
 * Runtime field annotation marking the primary key; column names its table column and defaults to
 * empty.
 */
package com.veltanor.babypass.base.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Id {

	/**
	 * 列名
	 */
	public String column() default "";

}
