/*
 * Runtime field annotation for a one-to-many link; manyColumn is required and names the column
 * holding the owner's id.
 */
package com.veltanor.babypass.base.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface OneToMany {

	/**
	 * 列名(自己表的某个列存入一方的Id)
	 */
	public String manyColumn();

}
