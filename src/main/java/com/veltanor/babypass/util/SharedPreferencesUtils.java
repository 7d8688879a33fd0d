/*
 * Reads and writes key-value settings in the SharedPreferences object held by a BaseActivity's
 * abSharedPreferences field, keyed by the static names declared here. Each put or remove opens an
 * editor, applies one change and commits it, so saving several values costs one synchronous write
 * each. Getters return the caller's default when the key is absent. The key fields are public and
 * not final, so reassigning one changes which entry every caller reads and writes.
 */
package com.veltanor.babypass.util;

import android.content.SharedPreferences;

import com.veltanor.babypass.base.BaseActivity;

/**
 * 
 * SharedPreferences帮助相关方法
 */
public class SharedPreferencesUtils
{
	/**
	 * Callers must use the same key with the same value type for put and get, since
	 * SharedPreferences keys are plain strings.
	 */
	public static String MS_USERID = "MS_USERID";
	public static String MS_DEVICEID = "MS_DEVICEID";
	public static String MS_MOBILENO = "MS_MOBILENO";
	public static String MS_NICKNAME = "MS_NICKNAME";
	public static String MS_HEADPIC = "MS_HEADPIC";
	public static String MS_BIRTHDAY = "MS_BIRTHDAY";
	public static String MS_SEX = "MS_SEX";
	public static String MS_LEVEL = "MS_LEVEL";
	public static String MS_FROM = "MS_FROM";
	public static String MS_TO = "MS_TO";
	public static String MS_PUBLICKEY = "MS_PUBLICKEY";
	/**
	 * The stored key string is "MS_AppDownloadURL", not the field name; entries already saved are
	 * found only by this string.
	 */
	public static String MS_DOWNLOADURL = "MS_AppDownloadURL";
	public static String MS_SMSCODE = "MS_smsCode";
	public static String MS_NOHINT = "MS_noHint";
    public static String MS_HASLOGIN = "MS_hasLogin";
    public static String MS_SERIAL = "MS_serial";
    public static String MS_PREPAY_TO = "MS_prepay_to";
    public static String MS_TIP1_TITLE = "MS_tips1_title";
    public static String MS_TIP2_TITLE = "MS_tips2_title";
    public static String MS_TIP1_CONTENT = "MS_tips1_content";
    public static String MS_TIP2_CONTENT = "MS_tips2_content";
    public static String MS_LOC_CITY = "MS_loc_city";
    public static String MS_SEL_CITY = "MS_sel_city";
    public static String MS_SEL_CITYID = "MS_sel_cityid";
    public static String MS_FILTER_DISTANCE = "MS_filter_distance";
    public static String MS_FILTER_CATEGORY = "MS_filter_category";
    public static String MS_FILTER_DATE = "MS_filter_date";
    public static String MS_FILTER_TIME_MAX = "MS_filter_time_max";
    public static String MS_FILTER_TIME_MIN = "MS_filter_time_min";
    public static String MS_FILTER_AGE_MAX = "MS_filter_age_max";
    public static String MS_FILTER_AGE_MIN = "MS_filter_age_min";
    public static String MS_LOC_LAT = "MS_loc_lat";
    public static String MS_LOC_LONG = "MS_loc_long";
    public static String MS_UTIL_WEBPAGE_FROM = "MS_util_webpage_from";
    public static String MS_WEBURL_LAST = "MS_weburl_last";
    /**
	 * 存入SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param value
	 */
	public static void putStringSP(BaseActivity activity, String id, String value)
	{
		// commit blocks until the change is written and returns a success flag, which is discarded
		// here, so a failed write goes unnoticed.
		SharedPreferences.Editor editor = activity.abSharedPreferences.edit();
		editor.putString(id, value);
		editor.commit();
	}
	/**
	 * 存入SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param value
	 */
	public static void putIntSP(BaseActivity activity, String id, int value)
	{
		SharedPreferences.Editor editor = activity.abSharedPreferences.edit();
		editor.putInt(id, value);
		editor.commit();
	}
	/**
	 * 存入SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param value
	 */
	public static void putBoolSP(BaseActivity activity, String id, boolean value)
	{
		SharedPreferences.Editor editor = activity.abSharedPreferences.edit();
		editor.putBoolean(id, value);
		editor.commit();
	}
	/**
	 * 存入SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param value
	 */
	public static void putFloatSP(BaseActivity activity, String id, float value)
	{
		SharedPreferences.Editor editor = activity.abSharedPreferences.edit();
		editor.putFloat(id, value);
		editor.commit();
	}
	/**
	 * 获取SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param defaultStr
	 * @return
	 */
	public static String getStringSP(BaseActivity activity, String id, String defaultStr)
	{
		// If the entry under id was saved with another putXxxSP method, SharedPreferences throws
		// ClassCastException instead of returning the default.
		return activity.abSharedPreferences.getString(id, defaultStr);
	}
	/**
	 * 获取SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param defaultInt
	 * @return
	 */
	public static int getIntSP(BaseActivity activity, String id, int defaultInt)
	{
		// A value saved with putFloatSP cannot be read here; the stored type must be int.
		return activity.abSharedPreferences.getInt(id, defaultInt);
	}
	/**
	 * 获取SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param defaultBool
	 * @return
	 */
	public static boolean getBoolSP(BaseActivity activity, String id, boolean defaultBool)
	{
		// Only a missing key yields defaultBool; a stored false is returned as false.
		return activity.abSharedPreferences.getBoolean(id, defaultBool);
	}
	/**
	 * 获取SharedPreferences
	 * 
	 * @param activity
	 * @param id
	 * @param defaultFloat
	 * @return
	 */
	public static float getFloatSP(BaseActivity activity, String id, float defaultFloat)
	{
		// Reads only values saved with putFloatSP; an int entry under the same key throws
		// ClassCastException.
		return activity.abSharedPreferences.getFloat(id, defaultFloat);
	}


    /**
     * 删除SharedPreferences 键值对
     *
     * @param key
     */
    public static void removeSP(BaseActivity activity, String key)
    {
        SharedPreferences.Editor editor = activity.abSharedPreferences.edit();
        // After removal every getter returns the caller's default for this key, whatever type was
        // stored.
        editor.remove(key);
        editor.commit();
    }
}
