/*
 * Third-party login platforms, each exposing its lowercase platform key through value.
 */
package com.quamevo.zcsdk.bean;

/**
 * 授权登录第三方平台
 */
public enum ZGameLoginPlatform {
	/** facebook登录*/
	FACEBOOK("facebook"),
	/** google登录*/
	GOOGLE("google");

	/**登录第三方平台的key*/
	public String value;

	private ZGameLoginPlatform(String platform) {
		this.value = platform;
	}

}
