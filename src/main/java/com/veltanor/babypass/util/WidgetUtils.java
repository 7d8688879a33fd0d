/*
 * Builds a two-button confirm dialog with Chinese button labels; the caller adds anything else and
 * shows it.
 */
package com.veltanor.babypass.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框相关方法
 */
public class WidgetUtils
{
	/**
	 * 确认对话框: 确定调用onOk, 取消关闭对话框. 调用者负责show()
	 * 
	 * @param context
	 * @param message
	 * @param onOk
	 * @return
	 */
	public static AlertDialog.Builder confirm(Context context, String message, DialogInterface.OnClickListener onOk)
	{
		// Both buttons dismiss the dialog. A null onOk makes the positive button only close it.
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", onOk)
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
	}
}
