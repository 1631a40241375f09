/*
 * Tests the Alipay order flow started from Lua. The plugin builds an order string, signs it with
 * an RSA key generated for each test, and hands it to PayTask, whose reply is set through
 * PayTaskAnswer. signedOrder takes the last order PayTask received, verifies its SHA1withRSA
 * signature with the matching public key, and returns the signed text for comparison. Other test
 * classes reuse await to pump the main looper while background work completes. The last test
 * parses result strings directly with PayResult.
 */
package com.LansaLix.plugins.MLPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;
import com.LansaLix.plugins.MLPay.Ali.PayResult;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.app.PayTaskAnswer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MYAliPayTest {

    /** Runs the main looper until the condition holds (work from other threads posts to it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, 10000 ms. The condition is checked after each idle, so
        // a callback posted in one round is seen in that same round.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    static KeyPair keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // The private key's getEncoded form is PKCS#8, and only that part is passed to the plugin,
        // as Base64.
        g.initialize(1024);
        return g.generateKeyPair();
    }

    static String b64(byte[] b) {
        // NO_WRAP keeps the key on one line, so it fits inside the JSON and Lua string literals.
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /** The order string handed to PayTask: checks its signature and returns the signed part. */
    static String signedOrder(KeyPair kp) throws Exception {
        String payInfo = PayTask.getLastOrderInfo();
        // The order ends in &sign="<value>"&sign_type="RSA", and at + 7 skips the seven characters
        // of &sign=" to reach the value.
        int at = payInfo.indexOf("&sign=\"");
        assertTrue(payInfo.endsWith("\"&sign_type=\"RSA\""));
        // The signature value is URL-encoded Base64, so it is decoded before verifying.
        String sign = URLDecoder.decode(payInfo.substring(at + 7, payInfo.indexOf('"', at + 7)), "UTF-8");
        Signature v = Signature.getInstance("SHA1withRSA");
        v.initVerify(kp.getPublic());
        // The signed bytes are everything before &sign, encoded as UTF-8.
        v.update(payInfo.substring(0, at).getBytes("UTF-8"));
        assertTrue("signature verifies", v.verify(Base64.decode(sign, Base64.DEFAULT)));
        return payInfo.substring(0, at);
    }

    @After
    public void unpaid() {
        // Clearing the answer gives the next test the default reply, which the first test shows is
        // status 6001.
        PayTaskAnswer.set(null);
    }

    @Test
    public void orderPayFromLuaSignsAndAnswersUnpaid() throws Exception {
        KeyPair kp = keys();
        // The Lua long bracket [==[ ]==] lets the JSON quotes through without escaping.
        final MLinkBaseActivity a = MLinkBaseActivityTest.start(
                "function android_callbackStatic(...) activity:setTitle(table.concat({...}, ',')) end\n"
                + "luajava.bindClass('com.LansaLix.plugins.MLPay.MYAliPay'):alipayUrl([==[{"
                + "\"partner\":\"2088P\",\"seller_id\":\"s@x\",\"out_trade_no\":\"T1\",\"subject\":\"Book\","
                + "\"body\":\"A book\",\"total_fee\":0.01,\"notify_url\":\"http://127.0.0.1/n\","
                + "\"service\":\"mobile.securitypay.pay\",\"payment_type\":\"1\",\"_input_charset\":\"utf-8\","
                + "\"it_b_pay\":\"30m\",\"return_url\":\"m.alipay.com\",\"private_key\":\""
                + b64(kp.getPrivate().getEncoded()) + "\"}]==], activity)");
        await(() -> a.getTitle().toString().startsWith("MLAliPay"));
        // The title reads: tag MLAliPay, code 0, status 6001, the cancel memo, and an empty
        // result.
        assertEquals("MLAliPay,0,6001,用户取消,", a.getTitle().toString());
        // Every field is quoted and kept in input order, the number 0.01 becomes "0.01", and
        // private_key does not appear.
        assertEquals("partner=\"2088P\"&seller_id=\"s@x\"&out_trade_no=\"T1\"&subject=\"Book\""
                + "&body=\"A book\"&total_fee=\"0.01\"&notify_url=\"http://127.0.0.1/n\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"", signedOrder(kp));
    }

    @Test
    public void pluginPayFromLuaEndsInCallback() throws Exception {
        KeyPair kp = keys();
        PayTaskAnswer.set("resultStatus={9000};memo={};result={out_trade_no=\"O7\"&success=\"true\"}");
        final MLinkBaseActivity a = MLinkBaseActivityTest.start(
                "function android_callback(h, ...) activity:setTitle(tostring(h == pay:hashcode()) .. ','"
                + " .. table.concat({...}, ',')) end\n"
                + "pay = luajava.newInstance('com.LansaLix.plugins.MLPay.MYAliPaybak', activity)\n"
                + "pay:initMerchantsInfo('2088P', 's@x', '" + b64(kp.getPrivate().getEncoded()) + "', 'pub')\n"
                + "pay:setNotify_url('http://127.0.0.1/notify')\n"
                + "pay:pay('O7', 'Book', 'A book', 0.5)");
        await(() -> a.getTitle().toString().startsWith("true"));
        // The result part of the PayTask reply is passed through unchanged.
        assertEquals("true,0,9000,,out_trade_no=\"O7\"&success=\"true\"", a.getTitle().toString());
        String order = signedOrder(kp);
        // Only a prefix is checked, so fields after notify_url are not pinned.
        assertTrue(order, order.startsWith("partner=\"2088P\"&seller_id=\"s@x\"&out_trade_no=\"O7\"&subject=\"Book\""
                + "&body=\"A book\"&total_fee=\"0.5\"&notify_url=\"http://127.0.0.1/notify\""));
    }

    @Test
    public void payResultReadsEachPartWhateverTheOrderAndContent() {
        // The memo value a};b shows a part does not end at the first "};"; the parts are found by
        // name, whatever order they come in.
        PayResult r = new PayResult("memo={a};b};result={x={1}&y=\"2\"};resultStatus={4000}");
        assertEquals("4000", r.getResultStatus());
        assertEquals("a};b", r.getMemo());
        assertEquals("x={1}&y=\"2\"", r.getResult());
        r = new PayResult("resultStatus={6002}");
        assertEquals("6002", r.getResultStatus());
        assertNull(r.getMemo());
        // A missing part gives null, and null input gives a null status.
        assertNull(r.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }
}
