package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: the payment service (billing) is not rebuilt here.
 * It never pays: pay() answers "unpaid" (resultStatus 6001, cancelled by the user) unless a
 * test's own call has set another answer through setAnswer, which only the tests
 * reach (through PayTaskAnswer under src/test). It keeps the last order string
 * handed to pay() so that a test can check it.
 */
public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String answer = UNPAID;
	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		return answer;
	}

	/** For tests only: the answer the next pay() calls give; null restores UNPAID. */
	static void setAnswer(String result) {
		answer = result == null ? UNPAID : result;
	}

	/** For tests only: the order string last handed to pay(). */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
