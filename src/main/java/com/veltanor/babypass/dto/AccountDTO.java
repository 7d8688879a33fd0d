/*
 * Profile of the logged-in user, carried as AccountResponse's data. The fields have getters only,
 * so this class offers no way to change them once they are filled.
 */
package com.veltanor.babypass.dto;

/**
 * 登录用户信息
 */
public class AccountDTO {
	private int id;
	private String mobileNo;
	private String nickName;
	private int sex;// 1 男，2 女
	/**
	 * Kept as text in the pattern noted beside it and not parsed here; DateUtil.getDateByFormat
	 * can turn it into a Date.
	 */
	private String birthday;// yyyy-MM-dd HH:mm:ss
	private String headPic;
	private int level;
	private String from;// 会员开始日期
	private String to;// 会员到期日期
	private String publicKey;
	private String deviceId;

	public int getId() {
		return id;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getNickName() {
		return nickName;
	}

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getHeadPic() {
		return headPic;
	}

	public int getLevel() {
		return level;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
