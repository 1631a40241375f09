/*
 * Builds the order parameter string for the Alipay SDK, signs it with a given private key, and
 * relays the SDK's raw result string back to a PayResultHandler. Callers use getOrderInfo, then
 * sign, then post the SDK result string as msg.obj to mHandler. mHandler parses it into a
 * PayResult and passes it to the handler given at construction.
 */
package com.LansaLix.plugins.MLPay;

import android.os.Handler;
import android.os.Message;

import com.LansaLix.plugins.MLPay.Ali.PayResult;
import com.LansaLix.plugins.MLPay.Ali.tools.SignUtils;

public class AlipayWrappers {

	protected PayResultHandler mPayResultHandler;
	public AlipayWrappers(PayResultHandler mPayResultHandler) {
		this.mPayResultHandler = mPayResultHandler;
	}

	/**
	 * Writes each field as key="value" joined by &, in a fixed order starting with partner; for
	 * example, partner="p"&seller_id="s"&... A null bean field appears as "null".
	 */
	public String getOrderInfo(AliPayBean bean) {

		//签约合作者身份ID
		String orderInfo = "partner=" + "\"" + bean.partner + "\"";

		//签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + bean.seller_id + "\"";

		//商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + bean.out_trade_no + "\"";

		//商品名称
		orderInfo += "&subject=" + "\"" + bean.subject + "\"";

		//商品详情
		orderInfo += "&body=" + "\"" + bean.body + "\"";

		//商品金额
		orderInfo += "&total_fee=" + "\"" + bean.total_fee + "\"";

		//服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + bean.notify_url + "\"";

		//服务接口名称
		orderInfo += "&service=" + "\"" + bean.service + "\"";

		//支付类型
		orderInfo += "&payment_type=" + "\"" + bean.payment_type + "\"";

		//参数编码
		orderInfo += "&_input_charset=" + "\"" + bean._input_charset + "\"";

		//设置未付款交易的超时时间
		orderInfo += "&it_b_pay=" + "\"" + bean.it_b_pay + "\"";

		//支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=" + "\"" + bean.return_url + "\"";

		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public  String sign(String content,String privateKey) {
		// Delegates to SignUtils with the given key. The result is appended unencoded nowhere
		// here, so the caller URL-encodes it before adding it to the order string.
		return SignUtils.sign(content, privateKey);
	}

	/**
	 * Handler's no-argument constructor binds to the looper of the constructing thread, so the
	 * wrapper must be created on a looper thread, and results are delivered there.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be the SDK's result string; a null mPayResultHandler just drops the
			// result.
			PayResult payResult = new PayResult((String) msg.obj);
			if (mPayResultHandler != null) {
				mPayResultHandler.onPayFinish(payResult);
			}
		}
	};

	/**
	 * 支付宝支付结果回调处理类
	 */
	public interface PayResultHandler {
		public void onPayFinish(PayResult payResult);
	}
}
