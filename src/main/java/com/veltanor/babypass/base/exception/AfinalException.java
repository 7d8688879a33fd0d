/*
 * A checked exception with no added fields or behavior.
 */
package com.veltanor.babypass.base.exception;

/**
 * 框架异常的父类
 */
public class AfinalException extends Exception {

	private static final long serialVersionUID = 1L;

}
