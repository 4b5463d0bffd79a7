package com.quamevo.zcsdk.http;

/**
 * One method runs when a request ends; a cancelled request runs neither.
 */
public abstract class ZGameHttpCallback {
	/**
	 * 请求成功时的回调
	 * 
	 * @param json
	 *            json字符串
	 */
	public abstract void onSuccess(String json);

	/**
	 * 请求失败时的回调
	 * 
	 * @param returnStatus
	 *            HTTP响应状态码
	 * @param msg
	 *            异常信息描述
	 */
	public abstract void onFailure(int returnStatus, String msg);
}
