/*
 * Login reply: the shared code and msg, plus the account in data.
 */
package com.veltanor.babypass.response;

import com.veltanor.babypass.dto.AccountDTO;

/**
 * 登录的返回
 */
public class AccountResponse extends BaseResponse {
	private AccountDTO data;

	public AccountDTO getData() {
		return data;
	}
}
