/*
 * Tests the download path against a local HTTP server. FileRecive only records a DownloadService
 * start, and the test then runs that service from the recorded intent. It checks the text from
 * Host.engine() for progress, completion and error calls. It also covers a host with nothing
 * listening, and the percentage that sendProgressBroadcast works out.
 */
package jp.jalrito.memories.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

import jp.jalrito.memories.Host;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Written by the server's handler when the request arrives, and read only after the server has
     * stopped.
     */
    private Headers received;

    @Test
    public void downloadWritesTheFileSendsHeadersAndCompletesOnce() throws Exception {
        Host.install();
        // Port 0 lets the system pick a free port, which the URL reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data.bin", exchange -> {
            received = exchange.getRequestHeaders();
            exchange.sendResponseHeaders(200, 0); // chunked: no length
            exchange.getResponseBody().write(new byte[10000]);
            exchange.close();
        });
        server.start();
        HTTPConnectActivity http = Robolectric.setupActivity(HTTPConnectActivity.class);
        File out = new File(http.getFilesDir(), "data.bin");
        try {
            // The last argument holds name and value pairs split by "#,#". A and B are expected to
            // arrive as 1 and 2, and the trailing C, which has no value, is expected to be left
            // out.
            HTTPConnectActivity.FileRecive("http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin", 7,
                    out.getPath(), 5000, "A#,#1#,#B#,#2#,#C");
            Intent started = shadowOf(http).getNextStartedService();
            // The service is not run by the activity under Robolectric, so it is built from the
            // recorded intent and started by hand.
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            assertTrue(Host.await(() -> Host.engine().contains("FileReciveProgress(100, 10000, 10000, 7, 0)")));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        assertEquals(10000, out.length());
        assertEquals("1", received.getFirst("A"));
        assertEquals("2", received.getFirst("B"));
        assertFalse(received.containsKey("C"));
        String engine = Host.engine();
        assertTrue(engine.contains("FileReciveProgress(-1, "));
        // The first and last positions are equal only if the completion for id 7 appears exactly
        // once.
        assertEquals(engine.indexOf("FileReciveComplete(7)"), engine.lastIndexOf("FileReciveComplete(7)"));
        assertTrue(engine.indexOf("FileReciveComplete(7)") > engine.indexOf("FileReciveProgress(100, 10000"));

        DownloadService service = Robolectric.setupService(DownloadService.class);
        service.onHandleIntent(new Intent().putExtra("url", "http://127.0.0.1:1/none").putExtra("sendID", 8));
        assertTrue(Host.engine().contains("FileReciveError(8, " + HTTPConnectActivity.Network_ErrorType.TimeOut.ordinal() + ")"));

        // 25000000 of 30000000 is 83.3 percent, which is expected to appear as 83.
        service.sendProgressBroadcast(30000000, 25000000, out.getPath(), 9, 4096);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.engine().contains("FileReciveProgress(83, 25000000, 30000000, 9, 4096)"));
    }
}
