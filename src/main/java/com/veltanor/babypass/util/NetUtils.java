/*
 * Opens pages inside a WebView, reports Umeng custom events through MobclickAgent, and downloads a
 * URL to a file on external storage with HttpURLConnection. Every method is static. downloadFile
 * does network I/O and blocks, so it belongs off the main thread.
 */
package com.veltanor.babypass.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络相关方法
 */
public class NetUtils
{
	/**
	 * 在WebView中打开网页(开启JavaScript, 链接留在WebView中)
	 * 
	 * @param context
	 * @param webView
	 * @param url
	 */
	public static void openWebPage(Context context, WebView webView, String url)
	{
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting any WebViewClient keeps navigation in this view instead of handing it to another
		// app.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// false: the WebView loads the link itself
				return false;
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * 友盟自定义事件
	 * 
	 * @param context
	 * @param id
	 */
	public static void umengSelfEvent(Context context, String id)
	{
		MobclickAgent.onEvent(context, id);
	}

	/**
	 * 友盟自定义事件(带标签)
	 * 
	 * @param context
	 * @param id
	 * @param label
	 */
	public static void umengSelfEvent(Context context, String id, String label)
	{
		MobclickAgent.onEvent(context, id, label);
	}

	/**
	 * 下载文件到外部存储的dir目录, 失败时返回null
	 * 
	 * @param url
	 * @param dir
	 * @param fileName
	 * @return
	 */
	public static File downloadFile(String url, String dir, String fileName)
	{
		HttpURLConnection conn = null;
		try
		{
			// dir is appended to the storage path as text, so it needs a leading separator: "/x"
			// gives the storage root followed by /x.
			File folder = new File(Environment.getExternalStorageDirectory() + dir);
			// mkdirs also creates any missing parents; a folder that already exists is reused.
			if (!folder.exists() && !folder.mkdirs())
				return null;
			File file = new File(folder, fileName);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s between reads. A timeout lands in the catch and
			// yields null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
					out.write(buffer, 0, len);
			}
			finally
			{
				// Both streams are closed even when a read or write throws; the exception then
				// reaches the outer catch.
				out.close();
				in.close();
			}
			return file;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			// The connection is released on every path, including the early returns.
			if (conn != null)
				conn.disconnect();
		}
	}
}
