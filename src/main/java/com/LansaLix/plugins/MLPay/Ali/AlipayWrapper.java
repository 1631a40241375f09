/*
 * Builds a signed order string from the static merchant settings and the per-order values. It then
 * runs the payment SDK's blocking PayTask on a shared background pool, off the caller's thread.
 * The raw result string is sent as a Message through the inherited mHandler. Each pay call first
 * replaces the stored result handler with the one passed in.
 */
package com.LansaLix.plugins.MLPay.Ali;

import android.os.Message;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLPay.AliPayBean;
import com.LansaLix.plugins.MLPay.AlipayWrappers;
import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用静态的商户信息下单: 填好 AliPayBean, 由 AlipayWrappers 拼接并签名, 在后台线程支付,
 * 结果回到主线程交给 PayResultHandler
 */
public class AlipayWrapper extends AlipayWrappers {

	//商户PID
	public static String PARTNER = "";
	//商户收款账号
	public static String SELLER = "";
	//商户私钥, pkcs8格式
	public static String RSA_PRIVATE = "";
	//支付宝公钥
	public static String RSA_PUBLIC = "";
	//服务器异步通知页面路径
	public static String notify_url = "";
	//订单查询接口的用户名和密码
	public static String userID;
	public static String userPass;
	//订单查询接口的签名秘钥和版本
	public static String signkey;
	public static String signv;

	/**
	 * Static, so all wrappers share two threads: at most two PayTask calls run at once, and later
	 * payments wait in the queue.
	 */
	private static ExecutorService payThreadPool = Executors.newFixedThreadPool(2);
	private MLinkBaseActivity mctx;

	public AlipayWrapper(MLinkBaseActivity ctx) {
		super(null);
		mctx = ctx;
	}

	public void pay(String orderId, String subject, String body, float total_fee,
			PayResultHandler handler) {
		mPayResultHandler = handler;
		AliPayBean bean = new AliPayBean();
		bean.partner = PARTNER;
		bean.seller_id = SELLER;
		bean.out_trade_no = orderId;
		bean.subject = subject;
		bean.body = body;
		// String.valueOf(float) gives, e.g., "0.01" for 0.01f and "1.0" for 1f.
		bean.total_fee = String.valueOf(total_fee);
		bean.notify_url = notify_url;
		bean.service = "mobile.securitypay.pay";
		bean.payment_type = "1";
		bean._input_charset = "utf-8";
		bean.it_b_pay = "30m";
		bean.return_url = "m.alipay.com";
		String info = getOrderInfo(bean);
		String sign = sign(info, RSA_PRIVATE);
		try {
			// URL-encoding turns characters such as +, / and = in the signature into %2B, %2F and
			// %3D.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Appends the signature and its type after the order fields, giving
		// info&sign="..."&sign_type="RSA".
		final String payInfo = info + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
		payThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				//调用支付接口，获取支付结果
				String result = new PayTask(mctx).pay(payInfo);
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
	}
}
