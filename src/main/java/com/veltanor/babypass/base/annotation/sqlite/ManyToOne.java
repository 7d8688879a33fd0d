/*
 * Runtime field annotation for a many-to-one link; column names the column holding the key of the
 * one side.
 */
package com.veltanor.babypass.base.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface ManyToOne {

	/**
	 * 列名(多处一方的主键)
	 */
	public String column() default "";

}
