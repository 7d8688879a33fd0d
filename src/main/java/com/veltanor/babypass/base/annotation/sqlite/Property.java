/*
 * Runtime field annotation mapping a field to a column; both column and defaultValue are optional
 * and default to empty strings.
 */
package com.veltanor.babypass.base.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Property {

	/**
	 * 列名
	 */
	public String column() default "";

	/**
	 * 默认值 缺省""
	 */
	public String defaultValue() default "";

}
