/*
 * Collects request parameters in insertion order and renders them as one UTF-8, URL-encoded string
 * for BaseHttp.
 */
package com.veltanor.babypass.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按放入顺序保存
 */
public class AjaxParams {
	private static final String ENCODING = "UTF-8";

	/**
	 * Putting an existing key again replaces its value but keeps the key's first position.
	 */
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	/**
	 * 放入一个参数；key 或 value 为 null 时忽略
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * URL 编码（UTF-8）后的参数串，如 a=1&b=2
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append('&');
			}
			// Key and value are encoded separately, e.g. key "a b" with value "x&y" becomes
			// a+b=x%26y.
			result.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return result.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
