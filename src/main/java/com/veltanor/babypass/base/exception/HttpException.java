/*
 * Exception type for failed network requests, adding nothing to AfinalException.
 */
package com.veltanor.babypass.base.exception;

/**
 * 网络请求异常
 */
public class HttpException extends AfinalException {

	private static final long serialVersionUID = 1L;

}
