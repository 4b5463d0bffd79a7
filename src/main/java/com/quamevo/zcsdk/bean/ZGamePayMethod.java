package com.quamevo.zcsdk.bean;

/**
 * 支付类型
 */
public enum ZGamePayMethod {
	/**GOOGLEPLAY支付*/
	GOOGLEPLAY(1),
	/**zcgame支付*/
	ZGamePay(2),
	/**微信支付*/
	WechatPay(3),
	/**支付宝支付*/
	AliPay(4);
	
	/**
	 * Codes start at 1, so AliPay is 4 and no method has 0.
	 */
	private ZGamePayMethod(int method){
		this.value = method;
	}
	
	/**根据支付的枚举对象获取该值*/
	public int value;
}
