package com.veltanor.babypass.base.global;

/**
 * 包含程序中要用到的一些不是配置性的属性
 */
public class AbAppData {
	/** 是否调试模式 */
	public static boolean DEBUG = false;

}
