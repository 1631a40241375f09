/*
 * Runs an order lookup from Lua through MYAliPaybak against an in-process HttpServer, and checks
 * both the request sent and what reaches Lua. serve and url are shared with other test classes:
 * the handler records each body and Content-Type in static lists and replies with the static
 * status and reply, so callers set those before any request. lookUp sets the signing key, starts
 * the server and the script, and waits for the progress dialog to close. The second test repeats
 * the lookup with replies that must produce no callback and checks the toast shown for each one.
 */
package com.LansaLix.plugins.MLPay;

import static com.LansaLix.plugins.MLPay.MYAliPayTest.await;
import static org.junit.Assert.assertEquals;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;
import com.LansaLix.plugins.MLPay.Ali.AlipayWrapper;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrderLookupTest {

    /** Requests' bodies and content types, in arrival order. */
    public static final List<String> bodies = new CopyOnWriteArrayList<>();
    public static final List<String> types = new CopyOnWriteArrayList<>();
    /** What the server answers. */
    public static volatile int status = 200;
    /**
     * Must be set before a request arrives, because the handler encodes it to bytes.
     */
    public static volatile String reply;
    private HttpServer server;

    /** A server on 127.0.0.1 that answers every request with status and reply. */
    public static HttpServer serve() throws Exception {
        bodies.clear();
        types.clear();
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, /api included.
        s.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            // String.valueOf turns a missing header into "null".
            types.add(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            byte[] b = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        s.start();
        return s;
    }

    public static String url(HttpServer s) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/api";
    }

    @After
    public void stop() {
        // The key is static, so clearing it keeps it out of the tests that follow; server is still
        // null if a test failed before serve.
        AlipayWrapper.signkey = null;
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the app; Lua looks the order up on the local server. The dialog closes after the callback. */
    private MLinkBaseActivity lookUp(String answer) throws Exception {
        reply = answer;
        server = serve();
        AlipayWrapper.signkey = "key9";
        MLinkBaseActivity a = MLinkBaseActivityTest.start(
                "activity:setTitle('none')\n"
                + "function android_callback(h, ...) activity:setTitle(tostring(h == pay:hashcode()) .. ','"
                + " .. table.concat({...}, ',')) end\n"
                + "pay = luajava.newInstance('com.LansaLix.plugins.MLPay.MYAliPaybak', activity)\n"
                + "pay:setAPIURL('" + url(server) + "')\n"
                + "pay:initUserInfo('u1', 'p1')\n"
                + "pay:getOrderExchangeCode('O1')");
        // The callback runs before the dialog closes, so once the dialog is closed the title holds
        // its final value.
        awaitDialogClosed();
        return a;
    }

    public static void awaitDialogClosed() throws InterruptedException {
        // The latest dialog is null until one has been shown.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lookUpPostsSignedQueryAndHandsTheOrderToLua() throws Exception {
        final MLinkBaseActivity a = lookUp("{\"success\":\"true\",\"data\":[{\"exchangeCode\":\"EX1\","
                + "\"userPhone\":\"138\",\"orderNumber\":\"O1\",\"orderTime\":\"2024-01-02 03:04\",\"paySum\":12.5}]}");
        // After the hash match and code 0, the fields come as exchangeCode, userPhone,
        // orderNumber, orderTime, paySum.
        assertEquals("true,0,EX1,138,O1,2024-01-02 03:04,12.5", a.getTitle().toString());

        Map<String, String> form = new HashMap<>();
        for (String kv : bodies.get(0).split("&")) {
            // Splitting at the first '=' only keeps any '=' inside a value.
            String[] p = kv.split("=", 2);
            form.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
        }
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", types.get(0));
        assertEquals("load", form.get("opt"));
        assertEquals("UserOrder", form.get("hdr"));
        assertEquals("1.2", form.get("v"));
        assertEquals("android1.0", form.get("client"));
        JSONObject json = new JSONObject(form.get("_json"));
        assertEquals("{\"field\":\"id\",\"logic\":\"=\",\"value\":\"O1\"}",
                json.getJSONArray("filterInfo").get(0).toString());
        assertEquals("{\"id\":\"u1\",\"pwd\":\"p1\"}", json.getJSONObject("user").toString());
        // The sign is the MD5 hex of the raw values in the fixed order opt, hdr, v, client, _json,
        // joined as key=value with '&', with the key appended, for example ...&_json={...}key9.
        assertEquals(DigestUtils.md5Hex("opt=load&hdr=UserOrder&v=1.2&client=android1.0&_json="
                + form.get("_json") + "key9"), form.get("sign"));
    }

    @Test
    public void refusedEmptyOrBrokenAnswersGiveNoCallback() throws Exception {
        // The replies are: refused, empty data, blank exchange code, and not JSON.
        String[] replies = {"{\"success\":\"false\"}", "{\"success\":\"true\",\"data\":[]}",
                "{\"success\":\"true\",\"data\":[{\"exchangeCode\":\"\"}]}", "not json"};
        // A null entry means no toast was shown for that reply.
        String[] toasts = {"获取订单支付结果失败", "获取订单支付结果失败", null, null};
        MLinkBaseActivity a = lookUp(replies[0]);
        for (int i = 0; i < replies.length; i++) {
            // lookUp already handled the first reply; resetting toasts and dialogs makes the
            // checks see only this round.
            if (i > 0) {
                ShadowToast.reset();
                ShadowDialog.reset();
                reply = replies[i];
                a.doLuaString("pay:getOrderExchangeCode('O1')");
                awaitDialogClosed();
            }
            assertEquals(replies[i], toasts[i], ShadowToast.getTextOfLatestToast());
            // The title keeps the "none" set at script start, which proves no callback ran.
            assertEquals(replies[i], "none", a.getTitle().toString());
        }
        // Every reply, the broken ones included, answered a real request.
        assertEquals(4, bodies.size());
    }
}
