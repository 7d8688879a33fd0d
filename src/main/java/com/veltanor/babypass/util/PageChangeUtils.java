/*
 * Starts an Activity of a given class from another with an empty explicit Intent, optionally
 * asking for a result.
 */
package com.veltanor.babypass.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转相关方法
 */
public class PageChangeUtils
{
	/**
	 * 打开页面
	 * 
	 * @param activity
	 * @param cls
	 */
	public static void startActivityWithParams(Activity activity, Class<?> cls)
	{
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 打开页面并等待结果(请求码0)
	 * 
	 * @param activity
	 * @param cls
	 */
	public static void startActivityForResultWithParams(Activity activity, Class<?> cls)
	{
		// Uses request code 0, so the caller's onActivityResult sees 0 for every screen opened
		// here.
		activity.startActivityForResult(new Intent(activity, cls), 0);
	}
}
