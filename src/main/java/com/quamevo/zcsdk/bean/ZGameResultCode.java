/*
 * Result codes reported to the game. Each operation group reuses 0 for success and 1 for failure,
 * and sharing adds 2 for cancel, so a code only means something alongside its operation.
 */
package com.quamevo.zcsdk.bean;

/**
 * 返回给游戏的code信息类  
 */
public class ZGameResultCode {
	/**
	 * 获取最优服成功返回的结果
	 */
	public static final int GET_BEST_DOMAIN_SUCCESS = 0;
	/**
	 * 获取最优服失败返回的结果
	 */
	public static final int GET_BEST_DOMAIN_FAILED = 1;
	public static final int GET_PRODUCT_PRICE_SUCCESS = 0;
	public static final int GET_PRODUCT_PRICE_FAILED = 1;

	public static final int SHARE_FACEBOOK_SUCCESS = 0;
	public static final int SHARE_FACEBOOK_FAILED = 1;
	public static final int SHARE_FACEBOOK_CANCEL = 2;
}
