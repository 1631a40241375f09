/*
 * Read-only order record of five string fields with getters and no setters. Nothing shown here
 * assigns them, so each stays null unless set another way.
 */
package com.LansaLix.plugins.MLPay.Ali.model;

/**
 * 用户订单: 兑换码, 手机号, 订单号, 下单时间, 支付金额
 */
public class UserOrder {
	private String exchangeCode;
	private String userPhone;
	private String orderNumber;
	private String orderTime;
	private String paySum;

	public String getExchangeCode() {
		return exchangeCode;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getPaySum() {
		return paySum;
	}
}
