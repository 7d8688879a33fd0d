/*
 * Status code and message shared by every server reply; subclasses add a typed data field.
 */
package com.veltanor.babypass.response;

/**
 * 服务器返回的基本结构：状态码和提示信息
 */
public class BaseResponse {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
