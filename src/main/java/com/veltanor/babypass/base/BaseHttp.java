/*
 * Sends one GET or POST per call on a new background thread with HttpURLConnection and hands the
 * result to the main thread through a Handler. Only status 200 counts as success, with the body
 * read as UTF-8 text; any other status or an IOException is reported through onFailure instead.
 */
package com.veltanor.babypass.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;

/**
 * 网络请求：每个请求在新线程中执行，回调在主线程中执行
 */
public class BaseHttp {
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Bound to the main looper, so callbacks may touch views whatever thread created this object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * GET 请求，参数作为查询串
	 */
	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		// A null or empty params leaves the url unchanged; otherwise the encoded query follows a
		// '?', so the url must not already carry a query of its own.
		String query = params == null ? "" : params.toString();
		if (query.length() > 0) {
			url = url + "?" + query;
		}
		request("GET", url, null, callBack);
	}

	/**
	 * POST 请求，参数作为表单内容
	 */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		// POST always writes a body, empty when params is null, so the form content type and a
		// length of 0 are still sent.
		request("POST", url, params == null ? "" : params.toString(), callBack);
	}

	private void request(final String method, final String url, final String body,
			final AjaxCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod(method);
					conn.setRequestProperty("Accept-Charset", CHARSET);
					if (body != null) {
						byte[] data = body.getBytes(CHARSET);
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=" + CHARSET);
						// The length is the byte count of the UTF-8 body, which is what the
						// connection checks the write against.
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						try {
							out.write(data);
						} finally {
							out.close();
						}
					}
					// Blocks until the status line arrives; the body is read only for 200.
					final int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						final String text = read(conn.getInputStream());
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(text);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Status failures carry no exception: t is null and errorNo is the
								// status, e.g. 404 gives the message "HTTP status 404".
								callBack.onFailure(null, status, "HTTP status " + status);
							}
						});
					}
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// errorNo 0 marks a network failure, and the message falls back to
							// toString when the exception has none.
							callBack.onFailure(e, 0, e.getMessage() != null ? e.getMessage() : e.toString());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two reads still decodes correctly.
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
