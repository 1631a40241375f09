/*
 * Checks AsyncHttpClient against a local server that echoes each request's method, URI and body
 * and answers 404 for /missing. Recorder is the handler. It logs each callback and prefixes 'off
 * main' when one arrives outside the main looper, so matching a plain event list proves the
 * callbacks arrived on the main thread and in that order. The tests cover GET and POST, a refused
 * connection, an error status and a LocalResponseListner that answers without the network.
 */
package com.LansaLix.plugins.MLNet.iNet.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** AsyncHttpClient, AsyncHttpRequest and the handler against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * Counts the requests the server handles, so a test can show that none were made.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** Records what reaches it, marking anything that arrives off the main thread. */
    public static class Recorder extends AsyncAbsHttpResponseHandler {
        public final List<String> events = new ArrayList<String>();

        private void add(String event) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off main " + event);
        }

        public void onStart() {
            add("start");
        }

        public void onSuccess(String content) {
            add("success " + content);
        }

        public void onFailure(Throwable error, String message) {
            add("failure " + message);
        }

        public void onFinish() {
            add("finish");
        }

        /** Runs the main looper until count events have come (and a little after). */
        public List<String> await(int count) throws InterruptedException {
            // Polls at most 200 times at 50 ms each, about ten seconds, idling the main looper
            // each time so posted callbacks run. The extra pause and idle let any late or
            // duplicate event show up before the list is compared.
            for (int i = 0; i < 200 && events.size() < count; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            return events;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            // For 404 the reason phrase 'Not Found' becomes the failure message in the
            // error-status test.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachServerAndHandlerGetsStartSuccessFinish() throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        Recorder get = new Recorder(), post = new Recorder();
        // Both requests start before either one is awaited, so they run at the same time.
        client.get(base + "/a?x=1", get);
        client.post(base + "/b", "名字=ann", post);
        // A GET has an empty body, hence the trailing space; the POST body reaches the server as
        // unencoded UTF-8.
        assertEquals(Arrays.asList("start", "success GET /a?x=1 ", "finish"), get.await(3));
        assertEquals(Arrays.asList("start", "success POST /b 名字=ann", "finish"), post.await(3));
    }

    @Test
    public void refusedConnectionAndErrorStatusGetFailureAndFinish() throws Exception {
        int closedPort;
        // Binding a socket and then closing it yields a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        Recorder refused = new Recorder(), missing = new Recorder();
        new AsyncHttpClient().get("http://127.0.0.1:" + closedPort + "/a", refused);
        // A refused connection reports finish before failure, while an error status reports
        // failure first.
        assertEquals(Arrays.asList("start", "finish", "failure Connection refused"), refused.await(3));

        new AsyncHttpClient().get(base + "/missing", missing);
        assertEquals(Arrays.asList("start", "failure Not Found", "finish"), missing.await(3));
    }

    @Test
    public void localResponseListnerAnswersInsteadOfServer() throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setLocalResponseListner(new LocalResponseListner() {
            public String getResponse(String url, String post) {
                return "local " + url + " " + post;
            }
        });
        Recorder get = new Recorder(), post = new Recorder();
        client.get(base + "/a", get);
        client.post(base + "/b", "k=v", post);
        // GET passes the listener a null post, and a hit count of zero shows that no request
        // reached the server.
        assertEquals(Arrays.asList("start", "success local " + base + "/a null", "finish"), get.await(3));
        assertEquals(Arrays.asList("start", "success local " + base + "/b k=v", "finish"), post.await(3));
        assertEquals(0, hits.get());

        // an answer of null fails with an exception that has no cause
        client.setLocalResponseListner((u, p) -> null);
        Recorder none = new Recorder();
        client.get(base + "/a", none);
        // A null answer also ends with finish before failure.
        assertEquals(Arrays.asList("start", "finish", "failure Source string may not be null"), none.await(3));
    }
}
