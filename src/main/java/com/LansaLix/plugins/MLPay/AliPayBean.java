package com.LansaLix.plugins.MLPay;

/**
 * 支付宝订单参数, 由 Gson 从脚本给的 JSON 填入; private_key 是签名用的商户私钥 (Base64 PKCS#8)
 */
public class AliPayBean {
	public String partner;
	public String seller_id;
	public String out_trade_no;
	public String subject;
	public String body;
	public String total_fee;
	public String notify_url;
	public String service;
	public String payment_type;
	public String _input_charset;
	public String it_b_pay;
	public String return_url;
	public String private_key;
}
