/*
 * Version-check reply: code and msg, plus an AppVersionDTO in data.
 */
package com.veltanor.babypass.response;

import com.veltanor.babypass.dto.AppVersionDTO;

/**
 * 版本检测的返回
 */
public class AppVersionResponse extends BaseResponse {
	private AppVersionDTO data;

	public AppVersionDTO getData() {
		return data;
	}
}
