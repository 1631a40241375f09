/*
 * Runs NetTask and XMPPNetTask against an in-process HTTP server that records each request and
 * answers from a queue. Protocal packs the user name into JSON and tags parsed replies, and Task
 * and XTask keep whatever reaches onResponse. runNetTask routes the task's fixed host to the local
 * server through the JVM proxy properties, while runXTask relies on the address stored by
 * XMPPNetTask.setIP. Each helper sends, joins the task thread and then idles the main looper so
 * posted callbacks run before the assertions.
 */
package com.LansaLix.plugins.MLMsgPush.xmpp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.LansaLix.plugins.MLMsgPush.xmpp.protocals.AbstractAppProtocal;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** NetTask and XMPPNetTask against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTaskTest {
    private HttpServer server;
    /** "host path cookie body" of each request */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** status and body of the next replies; the last one repeats */
    private final LinkedList<Object[]> replies = new LinkedList<Object[]>();

    static class Protocal extends AbstractAppProtocal {
        /**
         * Wraps the object, which is the user name given to the task, in a one-field JSON body
         * that the server then sees as the request body.
         */
        public String packData(Object obj) {
            return "{\"user\":\"" + obj + "\"}";
        }

        public Object parseData(String data) {
            // The 'parsed ' prefix lets a test tell parseData's output apart from raw reply text.
            return "parsed " + data;
        }
    }

    static class Task extends NetTask {
        Object response;

        Task(String appURL) {
            super(new Protocal(), "ann", appURL);
        }

        protected void onResponse(NetTask task, Object obj) {
            response = obj;
        }
    }

    static class XTask extends XMPPNetTask {
        Object response;

        XTask() {
            super(new Protocal(), "bob", "/push/register");
            Application app = RuntimeEnvironment.getApplication();
            // Gives the task the application as both of its contexts before any send.
            setContext(app, app);
        }

        protected void onResponse(XMPPNetTask task, Object obj) {
            response = obj;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath()
                    + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
            Object[] reply;
            synchronized (replies) {
                // With more than one reply queued the head is consumed, otherwise it is reused, so
                // a single queued reply answers every request; a test must queue one before it
                // sends.
                reply = replies.size() > 1 ? replies.removeFirst() : replies.getFirst();
            }
            byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // Every reply sets JSESSIONID=s1, and the session test expects that cookie on the next
            // request.
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1");
            exchange.sendResponseHeaders((Integer) reply[0], out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(int status, String body) {
        replies.add(new Object[]{status, body});
    }

    /** Runs the task with SERVER_URL's host reached through a proxy setting that points here. */
    private Task runNetTask(String appURL) throws Exception {
        // The previous proxy values are saved so the finally block can put them back, letting
        // later tests reach hosts directly.
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            Task task = new Task(appURL);
            task.send();
            // join waits up to ten seconds for the task's thread; idling the main looper
            // afterwards delivers anything the task posted there.
            task.join(10000);
            shadowOf(Looper.getMainLooper()).idle();
            return task;
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private XTask runXTask() throws Exception {
        XTask task = new XTask();
        task.send();
        task.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void netTaskPostsPackedDataKeepsSessionAndHandsParsedReply() throws Exception {
        String ok = "{\"packet\":{\"head\":{\"RspCode\":0}}}";
        reply(200, ok);
        assertEquals("parsed " + ok, runNetTask("login").response);
        // The first 32 characters are the Host header, a space and the path (19 + 1 + 12), which
        // leaves out the cookie the first request may not carry.
        assertEquals("app.company.example /cpmap/login", requests.get(0).substring(0, 32));
        assertTrue(requests.get(0).endsWith(" {\"user\":\"ann\"}"));
        // A new Task sends the cookie set by the previous reply, so the session lasts beyond a
        // single task.
        runNetTask("list");
        assertEquals("app.company.example /cpmap/list JSESSIONID=s1 {\"user\":\"ann\"}", requests.get(1));
    }

    @Test
    public void xmppNetTaskPostsToRegisteredAddress() throws Exception {
        XMPPNetTask.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getAddress().getPort());
        reply(200, "{\"CODE\":0}");
        // XMPPNetTask hands over the CODE value as text, not parseData's output.
        assertEquals("0", runXTask().response);
        // The cookie field only has to be one token.
        assertTrue(requests.get(0).matches("127\\.0\\.0\\.1:\\d+ /push/register \\S+ \\{\"user\":\"bob\"\\}"));
    }

    @Test
    public void netTaskSendsErrorStatusOtherCodesAndBadRepliesToHandleErr() throws Exception {
        reply(500, "busy");
        // A 500 finishes the connection after one request with no retry, and is logged under MLink
        // as respCode:500.
        assertTrue(runNetTask("a").isConnectFinish());
        assertEquals(1, requests.size());
        assertTrue(ShadowLog.getLogsForTag("MLink").toString().contains("respCode:500,"));
        // Clearing the queue keeps the previous reply from being repeated.
        replies.clear();
        reply(200, "{\"packet\":{\"head\":{\"RspCode\":7}}}");
        // A nonzero RspCode and a reply without a head both leave response null; the reply without
        // a head is logged as respCode:-1.
        assertNull(runNetTask("a").response);
        assertTrue(ShadowLog.getLogsForTag("MLink").toString().contains("respCode:7,"));
        replies.clear();
        reply(200, "{\"packet\":{}}");
        assertNull(runNetTask("b").response);
        assertTrue(ShadowLog.getLogsForTag("MLink").toString().contains("respCode:-1,"));
    }

    @Test
    public void xmppNetTaskSendsOtherCodesAndBadRepliesToHandleErr() throws Exception {
        XMPPNetTask.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getAddress().getPort());
        reply(200, "{\"CODE\":3}");
        assertNull(runXTask().response);
        // CODE 3 is logged under the lua tag as respCode:1, and a body that is not JSON is logged
        // as respCode:-1.
        assertTrue(ShadowLog.getLogsForTag("lua").toString().contains("respCode:1,"));
        replies.clear();
        reply(200, "not json");
        assertNull(runXTask().response);
        assertTrue(ShadowLog.getLogsForTag("lua").toString().contains("respCode:-1,"));
        replies.clear();
        reply(503, "busy");
        assertTrue(runXTask().isConnectFinish());
        assertTrue(ShadowLog.getLogsForTag("lua").toString().contains("respCode:503,"));
    }
}
