package com.veltanor.babypass.base.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按钮样式的注解类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Select {

	/**
	 * 选择时的图片id
	 */
	public String selected();

	/**
	 * 不选择时的图片id
	 */
	public String noSelected() default "";
}
