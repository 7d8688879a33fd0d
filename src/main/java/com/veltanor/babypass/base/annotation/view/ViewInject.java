package com.veltanor.babypass.base.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入的注解类，由 BaseActivity.setAbContentView 处理
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface ViewInject {

	/**
	 * 控件的id
	 */
	public int id();

	/**
	 * 点击时调用的方法名（public，参数为 View）
	 */
	public String click() default "";
}
