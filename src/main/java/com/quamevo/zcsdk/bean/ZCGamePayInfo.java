/*
 * Serializable holder for the details of one payment request, filled through setters and read back
 * through getters with no checks or conversion. Every field is a String, so price and currency
 * travel as text exactly as set. No serialVersionUID is declared, so Java derives one from the
 * class shape; adding, removing or retyping fields changes it and makes older serialized instances
 * unreadable.
 */
package com.quamevo.zcsdk.bean;

import java.io.Serializable;

/**
 * 支付信息对象
 */
public class ZCGamePayInfo implements Serializable{
	
							
	private String appGoodsCurrency;     //商品货币
	private String appData;    //订单信息
	private String appCallback;   //回调地址
	/**
	 * Kept as text; nothing here parses or validates it, so its format is whatever the caller
	 * supplies.
	 */
	private String appGoodsPrice;     //购买金额
	private String appGoodsId;     //商品id
	/**
	 * Order number for the purchase, paired with appData as the order details the game backend
	 * produced.
	 */
	private String appOrderId;    //商品订单id
	private String appGoodsName;      //商品名称
	private String wechatAppId; 	//微信appid
	private String mchId;			//微信商户号
	/**
	 * Carries no comment or rule of its own here; it is stored and returned unchanged by its
	 * getter and setter.
	 */
	private String chooseKey;

	
	/**获取支付选择
	 * @return 支付选择key*/
	public String getChooseKey() {
		return chooseKey;
	}
	/**设置支付选择key*/
	public void setChooseKey(String chooseKey) {
		this.chooseKey = chooseKey;
	}
	
	/**获取微信商户号
	 * @return 微信商户号*/
	public String getMchId() {
		return mchId;
	}
	/**设置微信商户号*/
	public void setMchId(String mchId) {
		this.mchId = mchId;
	}
		
	/**获取微信appId
	 * @return 微信appId*/
	public String getWechatAppId() {
		return wechatAppId;
	}
	
	/**设置微信appId*/
	public void setWechatAppId(String wechatAppId) {
		this.wechatAppId = wechatAppId;
	}
	/**
	 * 获取商品货币代码
	 */
	public String getAppGoodsCurrency() {
		return appGoodsCurrency;
	}
	/**
	 * 设置商品货币代码
	 */
	public void setAppGoodsCurrency(String appGoodsCurrency) {
		this.appGoodsCurrency = appGoodsCurrency;
	}
	/** 
	 * 支付请求，游戏后台生成的订单信息
	 */
	public String getAppData() {
		return appData;
	}
	/** 
	 * 支付请求，游戏后台生成的订单信息
	 */
	public void setAppData(String appData) {
		this.appData = appData;
	}
	/** 
	 * 支付成功回调地址
	 */
	public String getAppCallback() {
		return appCallback;
	}
	/**
	 * 支付成功回调地址
	 */
	public void setAppCallback(String appCallback) {
		this.appCallback = appCallback;
	}
	/**
	 * 购买商品在自己平台的id
	 */
	public String getAppGoodsId() {
		return appGoodsId;
	}
	/**
	 * 购买商品在自己平台的id
	*/
	public void setAppGoodsId(String appGoodsId) {
		this.appGoodsId = appGoodsId;
	}
	/**
	 * 购买商品名称
	 */
	public String getAppGoodsName() {
		return appGoodsName;
	}
	/**
	 *购买商品名称
	 */
	public void setAppGoodsName(String appGoodsName) {
		this.appGoodsName = appGoodsName;
	}
	/**
	 *购买商品价格
	 */
	public String getAppGoodsPrice() {
		return appGoodsPrice;
	}
	/**
	 *购买商品价格
	 */
	public void setAppGoodsPrice(String appGoodsPrice) {
		this.appGoodsPrice = appGoodsPrice;
	}
	/**
	 *购买商品的订单号
	 */
	public String getAppOrderId() {
		return appOrderId;
	}
	/**
	 *购买商品的订单号
	 */
	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}

}
