/*
 * Downloads 25000 generated bytes from a local server through AsyncHttpClient into
 * FileDownloadMessageHandler, then checks the saved file, the progress reports and the callbacks.
 * Download records success, failure and finish, and asserts that each progress report moves
 * forward and stays within the total. The first test saves to a named file in app storage. The
 * second covers a cancel set before the request and the default folder chosen by the external
 * storage state, with and without a file name.
 */
package com.LansaLix.plugins.MLNet.iNet.implRespHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.LansaLix.plugins.MLNet.iNet.async.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FileDownloadMessageHandler fed by AsyncHttpClient from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadMessageHandlerTest {
    private static final byte[] DATA = new byte[25000];
    private HttpServer server;
    private String url;

    static class Download extends FileDownloadMessageHandler {
        final List<String> events = new ArrayList<String>();
        long current, total;

        Download(File file) {
            // Passes 'f.bin' as the download name along with the target file; the no-argument form
            // passes neither, which leads to a generated name.
            super("f.bin", file);
        }

        Download() {
        }

        public void onProgress(long current, long total) {
            // Each report must be strictly larger than the last one, starting from 0, and no more
            // than the total.
            assertTrue(current > this.current && current <= total);
            this.current = current;
            this.total = total;
        }

        public void onSuccess(String path) {
            events.add("success " + path);
        }

        public void onFailure(Throwable error, String message) {
            events.add("failure " + message);
        }

        public void onFinish() {
            events.add("finish");
        }

        List<String> await() throws InterruptedException {
            // Waits until finish arrives, for about ten seconds at most, idling the main looper so
            // callbacks posted there run.
            for (int i = 0; i < 200 && !events.contains("finish"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return events;
        }
    }

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < DATA.length; i++) {
            // Multiplying by 7 and truncating to a byte gives varied content, so a misplaced or
            // dropped chunk changes the bytes that are compared later.
            DATA[i] = (byte) (i * 7);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, DATA.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(DATA);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadWritesFileReportsProgressAndPath() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "got.bin");
        Download download = new Download(file);
        new AsyncHttpClient().get(url, download);
        assertEquals(Arrays.asList("success " + file.getAbsolutePath(), "finish"), download.await());
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        // The last progress report gives the full length for both current and total.
        assertEquals(DATA.length, download.current);
        assertEquals(DATA.length, download.total);
    }

    @Test
    public void cancelStopsAndSdCardStateDecidesDefaultFolder() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cancel.bin");
        Download canceled = new Download(file);
        // When canceled before the request, the handler reports only finish, no progress arrives,
        // and the file length is 0, which File.length also returns for a missing file.
        canceled.setCanced(true);
        new AsyncHttpClient().get(url, canceled);
        assertEquals(Arrays.asList("finish"), canceled.await());
        assertEquals(0, file.length());
        assertEquals(0, canceled.current);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With no target file and the card removed, the download fails with the handler's storage
        // message.
        Download noCard = new Download(null);
        new AsyncHttpClient().get(url, noCard);
        assertEquals(Arrays.asList("failure SD卡状态不正常", "finish"), noCard.await());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Download toCard = new Download(null);
        new AsyncHttpClient().get(url, toCard);
        // With the card mounted, the file is saved under MSMTemp in external storage with the
        // given name.
        File saved = new File(Environment.getExternalStorageDirectory(), "MSMTemp/f.bin");
        assertEquals(Arrays.asList("success " + saved.getAbsolutePath(), "finish"), toCard.await());
        assertArrayEquals(DATA, Files.readAllBytes(saved.toPath()));

        // with no name given, the file takes a time-stamped name in that folder
        Download unnamed = new Download();
        new AsyncHttpClient().get(url, unnamed);
        String path = unnamed.await().get(0).substring("success ".length());
        // The generated name is date and time fields followed by a number that may be negative.
        assertTrue(path, path.matches(".*/MSMTemp/\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_-?\\d+"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(path).toPath()));
    }
}
