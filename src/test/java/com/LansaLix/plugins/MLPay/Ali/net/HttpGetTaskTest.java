/*
 * Drives HttpGetTask against the local server from OrderLookupTest and checks what reaches an
 * APICallbackRoot that records each callback as one string. The helper run sets up a POST with a
 * "tag" bundle and one parameter, executes it, and waits for exactly two records: the start and
 * one outcome. The runs cover a multipart upload, a plain form post answered with 500, a refused
 * connection, and HttpClient declining to send when no network is active. The server's recorded
 * bodies are static and accumulate across runs, so index 0 and index 1 are the first two requests
 * that arrived.
 */
package com.LansaLix.plugins.MLPay.Ali.net;

import static com.LansaLix.plugins.MLPay.MYAliPayTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.LansaLix.plugins.MLPay.OrderLookupTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpGetTaskTest {

    /**
     * A CopyOnWriteArrayList, so the await loop can read it while callbacks append to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Each callback appends a line that starts with start, ok or fail, so assertions compare plain
     * strings; onFailure accepts a null bundle and then writes an empty tag.
     */
    private final APICallbackRoot record = new APICallbackRoot() {
        public void onstart(ProgressDialog d) {
            calls.add("start " + d);
        }

        public void onSucess(JSONObject response, ProgressDialog d, Bundle data) {
            calls.add("ok " + response + " " + data.getString("tag"));
        }

        public void onFailure(String errmes, ProgressDialog d, Bundle data) {
            calls.add("fail " + errmes + " " + (data == null ? "" : data.getString("tag")));
        }
    };

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Clearing first makes calls.get(1) the outcome of this run alone. The value "a b" shows the
     * encoding: it is sent raw in a multipart part and as "a+b" in a form body.
     */
    private void run(String url, HashMap<String, File> files) throws Exception {
        calls.clear();
        Context c = RuntimeEnvironment.getApplication();
        HttpGetTask task = new HttpGetTask(c, record, false);
        Bundle data = new Bundle();
        data.putString("tag", "t");
        task.setMethod("post");
        task.setData1(data);
        HashMap<String, Object> params = new HashMap<>();
        params.put("opt", "a b");
        task.setPostParems(params);
        task.setFiles(files);
        task.execute(url);
        // Pumps the main looper until the start and one outcome are recorded, and fails after ten
        // seconds.
        await(() -> calls.size() == 2);
        // With this construction onstart receives no dialog, so it prints as null.
        assertEquals("start null", calls.get(0));
    }

    @Test
    public void filesGoAsMultipartAndErrorsReachOnFailure() throws Exception {
        OrderLookupTest.reply = "{\"r\":1}";
        OrderLookupTest.status = 200;
        server = OrderLookupTest.serve();
        String url = OrderLookupTest.url(server);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up.txt");
        try (FileWriter w = new FileWriter(f)) {
            w.write("file body");
        }
        HashMap<String, File> files = new HashMap<>();
        files.put("up", f);
        run(url, files);
        assertEquals("ok {\"r\":1} t", calls.get(1));
        String type = OrderLookupTest.types.get(0);
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // The boundary is the text after the first '=' of the header, so "multipart/form-data;
        // boundary=XYZ" gives "XYZ".
        String boundary = type.substring(type.indexOf('=') + 1);
        // Each part opens with --boundary and CRLF, the parameter part comes before the file part,
        // the file carries its name and an octet-stream type, and --boundary-- closes the body.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"opt\"\r\n\r\na b\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"up\"; filename=\"up.txt\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nfile body\r\n--" + boundary + "--\r\n",
                OrderLookupTest.bodies.get(0));

        OrderLookupTest.status = 500;
        // Without files the same post goes out as a url-encoded form.
        run(url, null);
        assertEquals("fail HTTP 500 t", calls.get(1));
        assertEquals("opt=a+b", OrderLookupTest.bodies.get(1));

        // Binding port 0 and then closing the socket yields a port with nothing listening on it,
        // so the connection is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        run("http://127.0.0.1:" + closed + "/", null);
        assertTrue(calls.get(1), calls.get(1).startsWith("fail java.net.ConnectException"));
        // status is static and shared, so it goes back to 200 for the requests that follow.
        OrderLookupTest.status = 200;

        // no network: HttpClient says so and sends nothing
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        calls.clear();
        HashMap<String, Object> params = new HashMap<>();
        params.put("opt", "load");
        params.put("hdr", "UserOrder");
        params.put("_json", "{}");
        new HttpClient(RuntimeEnvironment.getApplication(), "k", null)
                .sendRequest(url, record, API.POST_METHOD, params, null);
        // The failure carries an empty tag because no data bundle was given.
        assertEquals("[fail 网络连接不可用，请检查网络！ ]", calls.toString());
        // The count stays at two: the refused connection never reached the server, and HttpClient
        // sent nothing.
        assertEquals(2, OrderLookupTest.bodies.size());
    }
}
