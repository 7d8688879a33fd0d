/*
 * Widens a view's touch target through its parent's TouchDelegate, and shortens long titles with
 * an ellipsis.
 */
package com.veltanor.babypass.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 显示相关方法
 */
public class DisplayUtils
{
	/**
	 * 扩大控件的点击区域, 四边各加px
	 * 
	 * @param view
	 * @param px
	 */
	public static void enlargeClickArea(final View view, final int px)
	{
		if (!(view.getParent() instanceof View))
			return;
		final View parent = (View) view.getParent();
		// Posted, so the hit rect is read after the parent's pending layout. A parent holds only
		// one TouchDelegate, so a later call for another child replaces this one. For example, px
		// 10 turns a hit rect of 0,0,40,40 into -10,-10,50,50.
		parent.post(new Runnable()
		{
			@Override
			public void run()
			{
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.left -= px;
				rect.top -= px;
				rect.right += px;
				rect.bottom += px;
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}

	/**
	 * 标题超过max个字时截断并加"..."
	 * 
	 * @param title
	 * @param max
	 * @return
	 */
	public static String getSubTitle(String title, int max)
	{
		if (title == null || title.length() <= max)
			return title;
		// For example, "abcdef" with max 4 gives "abcd...". max must not be negative.
		return title.substring(0, max) + "...";
	}
}
