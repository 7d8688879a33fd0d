/*
 * Gathers device and app facts: the app and OS versions, the model, a per-install random id kept
 * in the "babypass" SharedPreferences, the first non-loopback IPv4 address, and the network state
 * from ConnectivityManager. It also starts the ImageLoader singleton. Failures come back as "" or
 * null rather than as exceptions.
 */
package com.veltanor.babypass.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.veltanor.babypass.imageloader.ImageLoader;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 设备相关方法
 */
public class DeviceUtils
{
	private static final String PREFS_NAME = "babypass";
	private static final String KEY_UID = "MS_uid";

	/**
	 * 应用版本号(versionName), 取不到时为""
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context)
	{
		try
		{
			// versionName can be null when the manifest sets none, so it is mapped to "", the same
			// as a failed lookup.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * 系统版本
	 * 
	 * @return
	 */
	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * 机型
	 * 
	 * @return
	 */
	public static String getModel()
	{
		return Build.MODEL;
	}

	/**
	 * 本次安装的唯一标识, 第一次调用时生成并保存
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized String getUID(Context context)
	{
		// Synchronized on the class, so two first calls cannot each create and store a different
		// id. commit writes before returning, so the id survives an immediate process stop. The id
		// lasts until the app's data is cleared.
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uid = sp.getString(KEY_UID, null);
		if (uid == null)
		{
			uid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UID, uid).commit();
		}
		return uid;
	}

	/**
	 * 第一个非回环的IPv4地址, 没有时返回null
	 * 
	 * @return
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// Interfaces and their addresses are walked in the order the system reports them, and
			// the null check covers a device with no interfaces. Any exception ends the search
			// with null.
			while (interfaces != null && interfaces.hasMoreElements())
			{
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					// IPv6 addresses and loopback addresses are skipped.
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * 是否有可用的网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为wifi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		// Looks only at the type of the active network; with no active network the result is
		// false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 初始化图片加载器
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context)
	{
		// The application context outlives any Activity, so the singleton does not keep a screen
		// alive.
		ImageLoader.getInstance().init(context.getApplicationContext());
	}

	private static NetworkInfo getActiveNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
