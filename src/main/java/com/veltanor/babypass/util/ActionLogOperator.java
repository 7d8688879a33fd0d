/*
 * Stores account action log records in a local database store named "action_log" through BaseDb,
 * and turns them into a delimited string for sending to the server. Each static method opens the
 * store anew with BaseDb.create, so the class itself keeps no state between calls. getPostData
 * only reads records; clearing them is left to deleteAll.
 */
package com.veltanor.babypass.util;

import android.content.Context;

import com.veltanor.babypass.base.BaseDb;
import com.veltanor.babypass.dto.AccountActionLogDTO;

import java.util.List;

public class ActionLogOperator
{
	/**
	 * Store name given to BaseDb.create by every method, so all four methods work on the same
	 * records.
	 */
	private static final String DB_NAME = "action_log";

	/**
	 * 得到列表
	 * 
	 * @return
	 */
	public static List<AccountActionLogDTO> load(final Context ctx)
	{
		BaseDb db = BaseDb.create(ctx, DB_NAME);
		return db.findAll(AccountActionLogDTO.class);
	}

	/**
	 * 添加
	 * 
	 * @param dto
	 */
	public static void add(final Context ctx, AccountActionLogDTO dto)
	{
		BaseDb db = BaseDb.create(ctx, DB_NAME);
		db.save(dto);
	}

	/**
	 * 删除全部
	 *
	 * @param ctx
	 */
	public static void deleteAll(final Context ctx)
	{
		BaseDb db = BaseDb.create(ctx, DB_NAME);
		db.deleteAll(AccountActionLogDTO.class);
	}

	/**
	 * 得到要发送到服务器的数据 帐号,操作类型,内容ID,时间
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getPostData(Context ctx)
	{
		BaseDb db = BaseDb.create(ctx, DB_NAME);
		List<AccountActionLogDTO> lst = db.findAll(AccountActionLogDTO.class);
		String data = "";
		for (AccountActionLogDTO item : lst)
		{
			int accountId = item.getAccountId();
			int actionType = item.getActionType();
			int contentId = item.getContentId();
			String addTime = DateUtil.getStringByFormat(item.getAddTime(), DateUtil.dateFormatYMD);
			// A separator is added only once data is non-empty, so two records give
			// "12,1,30,<day>|12,2,31,<day>" and an empty store returns "".
			data +=  (data.length() == 0 ? "" : "|") + String.format("%s,%s,%s,%s",accountId, actionType, contentId, addTime);
		}
		return data;
	}
}
