/*
 * Holds one stored order, built in one go through the constructor. Every field is a string,
 * including money and the create time, and only type has a setter, so the status is the one value
 * that can change after a row is loaded.
 */
package com.quamevo.zcsdk.bean;

/**
 * One row of the local pay_order table, in column order. type is the status: "0" bought but not
 * yet accepted by the server, "1" accepted.
 */
public class GooglePlayOrder {
	private String data;
	private String sign;
	private String goods;
	private String money;
	private String currency_code;
	private String orderId;
	private String type;
	private String order_create_time;
	private String product_id;
	private String account;

	/**
	 * All ten parameters are strings, so a swapped pair still compiles; arguments must be passed
	 * in the table's column order.
	 */
	public GooglePlayOrder(String data, String sign, String goods, String money,
			String currency_code, String orderId, String type, String order_create_time,
			String product_id, String account) {
		this.data = data;
		this.sign = sign;
		this.goods = goods;
		this.money = money;
		this.currency_code = currency_code;
		this.orderId = orderId;
		this.type = type;
		this.order_create_time = order_create_time;
		this.product_id = product_id;
		this.account = account;
	}

	public String getData() {
		return data;
	}

	public String getSign() {
		return sign;
	}

	public String getGoods() {
		return goods;
	}

	public String getMoney() {
		return money;
	}

	public String getCurrency_code() {
		return currency_code;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrder_create_time() {
		return order_create_time;
	}
}
