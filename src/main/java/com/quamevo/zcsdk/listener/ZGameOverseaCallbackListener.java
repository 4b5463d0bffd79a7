package com.quamevo.zcsdk.listener;

/**
 * Adds callbacks for binding, unbinding and switching accounts to the base login and pay
 * callbacks. Error codes here are strings, unlike the int code in loginFail.
 */
public abstract class ZGameOverseaCallbackListener extends ZGAMECallbackListener{
	
	/**
	 * 绑定帐号成功回调
	 */
	public abstract void onBindSuccess(String guestAccount, String accountId);
	
	/**
	 * 绑定失败回调
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	public abstract void onBindFailed(String errorCode, String errorMsg);
	
	/**
	 * 解绑失败回调
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	public abstract void onUnBindFailed(String errorCode, String errorMsg);
	
	/**
	 * 切换帐号成功回调
	 */
	public abstract void onSwitchSuccess(String guestAccount, String accountId);
	
	/**
	 * 切换帐号失败回调
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	public abstract void onSwitchFailed(String errorCode, String errorMsg);
	
	/**
	 * 解除第三方绑定回调
	 */
	public abstract void onUnBindSuccess(String thirdPlatform);
	
}
