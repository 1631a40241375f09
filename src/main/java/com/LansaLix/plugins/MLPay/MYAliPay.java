/*
 * Turns a JSON payment description into a signed order string and runs the Alipay SDK payment off
 * the calling thread. The status, memo and result are then sent back to the activity through
 * callbackStatic under "MLAliPay". Parsing, order building and signing happen on the caller's
 * thread. The blocking PayTask.pay call runs in a shared pool, and its result returns through the
 * wrapper's Handler.
 */
package com.LansaLix.plugins.MLPay;

import android.os.Message;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLPay.Ali.PayResult;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MYAliPay {

    /**
     * A fixed pool of two threads shared by every call, so at most two payments run at once and
     * further calls queue.
     */
    static ExecutorService cachedThreadPool = Executors.newFixedThreadPool(2);
    public static void alipayUrl(String payjson,final MLinkBaseActivity ctx) {
        Gson gson = new Gson();
        // Gson maps the JSON keys onto AliPayBean fields; missing keys stay null and later show up
        // as "null" in the order string.
        AliPayBean bean = gson.fromJson(payjson,AliPayBean.class);
        AlipayWrappers.PayResultHandler payResultHandler = new AlipayWrappers.PayResultHandler() {
            @Override
            public void onPayFinish(PayResult result) {
                if (ctx != null) {
                    ctx.callbackStatic("MLAliPay", 0,
                            new Object[] { result.getResultStatus(), result.getMemo(),
                                    result.getResult() }) ;
                }
            }
        };
        // Created on the calling thread, so its Handler binds to that thread's looper, and
        // onPayFinish runs there.
        final AlipayWrappers wrapper = new AlipayWrappers(payResultHandler);
        String info = wrapper.getOrderInfo(bean);
        String sign = wrapper.sign(info, bean.private_key);
        try {

            // URL-encodes the signature so that characters such as + / = survive; if encoding
            // fails, the unencoded signature is used.
            sign = URLEncoder.encode(sign, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Appends the signature and sign_type="RSA", quoted like the other parameters.
        final String payInfo = info + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // pay() blocks until the payment flow ends, which is why it runs on a pool thread.
                PayTask alipay = new PayTask(ctx);
                //调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                // Posting to the Handler moves the result off the pool thread before onPayFinish
                // runs.
                Message msg = wrapper.mHandler.obtainMessage() ;
                msg.obj = result ;
                wrapper.mHandler.sendMessage(msg);
            }
        });
    }
}
