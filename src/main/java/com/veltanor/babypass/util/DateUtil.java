/*
 * Converts between Date and text with SimpleDateFormat, and builds a short month-day-weekday label
 * for a day counted from now. It also searches a view tree for a DatePicker. Every method is
 * static and keeps no state.
 */
package com.veltanor.babypass.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期相关方法
 */
public class DateUtil
{
	/** 年月日格式 */
	public static final String dateFormatYMD = "yyyy-MM-dd";

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar counts Sunday as 1 through
	 * Saturday as 7.
	 */
	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 按格式得到当前时间
	 * 
	 * @param format
	 * @return
	 */
	public static String getCurrentDateByFormat(String format)
	{
		return getStringByFormat(new Date(), format);
	}

	/**
	 * 按格式把日期转为文字
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String getStringByFormat(Date date, String format)
	{
		// A new formatter is made on each call, so calls from different threads share no
		// SimpleDateFormat. The default locale and time zone apply.
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 按格式把文字转为日期, 文字开头不符合格式时返回null
	 * 
	 * @param strDate
	 * @param format
	 * @return
	 */
	public static Date getDateByFormat(String strDate, String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Non-lenient parsing rejects out-of-range fields. For example, month 13 in yyyy-MM-dd
		// gives null instead of rolling over into the next year.
		sdf.setLenient(false);
		try
		{
			return sdf.parse(strDate);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * 距现在ms毫秒那一天的文字, 如 "12月16日 周三"
	 * 
	 * @param ms
	 * @return
	 */
	public static String stringDateByOffset(long ms)
	{
		Calendar c = Calendar.getInstance();
		// ms may be negative for past days; 86400000 gives tomorrow's label.
		c.setTimeInMillis(System.currentTimeMillis() + ms);
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 "
				+ WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 在控件树中找DatePicker(深度优先), 没有时返回null
	 * 
	 * @param group
	 * @return
	 */
	public static DatePicker findDatePicker(ViewGroup group)
	{
		if (group == null)
			return null;
		// Children are checked in order, and each subtree is searched fully before the next
		// sibling, so the first picker in that order wins.
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child instanceof DatePicker)
				return (DatePicker) child;
			if (child instanceof ViewGroup)
			{
				DatePicker picker = findDatePicker((ViewGroup) child);
				if (picker != null)
					return picker;
			}
		}
		return null;
	}
}
