/*
 * One user action kept in the local table account_action_log until it is sent. ActionLogOperator
 * stores, loads and posts these rows, and the test shows each row posted as accountId, actionType,
 * contentId and the day of addTime.
 */
package com.veltanor.babypass.dto;

import com.veltanor.babypass.base.annotation.sqlite.Id;
import com.veltanor.babypass.base.annotation.sqlite.Table;

import java.util.Date;

/**
 * 用户操作日志(本地保存, 稍后发送到服务器)
 */
@Table(name = "account_action_log")
public class AccountActionLogDTO {

	/**
	 * Marked as the table key; the class offers no getter or setter for it.
	 */
	@Id
	private int id;
	private int accountId;//帐号
	private int actionType;//操作类型
	private int contentId;//内容ID
	private Date addTime;//时间

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
}
