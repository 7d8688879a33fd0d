package com.veltanor.babypass.base.http;

/**
 * 网络请求回调，在主线程中调用
 */
public abstract class AjaxCallBack<T> {

	/**
	 * 加载进度
	 */
	public abstract void onLoading(long count, long current);

	/**
	 * 请求成功，t 为返回内容
	 */
	public abstract void onSuccess(T t);

	/**
	 * 请求失败：t 为异常（可为 null），errorNo 为 HTTP 状态码（网络异常时为 0），strMsg 为提示信息
	 */
	public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
