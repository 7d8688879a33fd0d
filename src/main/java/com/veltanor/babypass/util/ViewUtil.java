/*
 * Measures a view from its own LayoutParams before it is laid out, so its measured size is known
 * early.
 */
package com.veltanor.babypass.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件相关方法
 */
public class ViewUtil
{
	/**
	 * 按LayoutParams测量控件, 布局前即可取getMeasuredWidth()
	 * 
	 * @param view
	 */
	public static void measureView(View view)
	{
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null)
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		// A width of zero or more is measured exactly. MATCH_PARENT and WRAP_CONTENT are measured
		// without a limit, because the parent spec passed in is 0 with mode UNSPECIFIED.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec;
		// A height of 0 counts as unconstrained here, unlike a width of 0.
		if (p.height > 0)
			heightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		else
			heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}
}
