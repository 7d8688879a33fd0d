/*
 * Hot-keyword reply: code and msg, plus the search words as plain strings.
 */
package com.veltanor.babypass.response;

import java.util.List;

/**
 * 热门搜索词的返回
 */
public class KeywordResponse extends BaseResponse {
	private List<String> data;

	public List<String> getData() {
		return data;
	}
}
