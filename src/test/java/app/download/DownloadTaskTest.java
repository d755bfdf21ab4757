/*
 * Downloads from a local HttpServer through DownloadDispatcher and checks the listener events, the
 * bytes written and what is left on disk after a failure. fetch records each callback as a string
 * and keeps draining the main looper until a finish event shows up or ten seconds pass.
 */
package app.download;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import downloader.DownloadListener;
import downloader.Downloader;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final byte[] body = new byte[40000];
    private HttpServer server;

    private List<String> fetch(String path, File target, Integer bytesPerSecond) {
        List<String> events = new ArrayList<>();
        DownloadRequest request = new DownloadRequest("http://127.0.0.1:" + server.getAddress().getPort() + path,
                target.getPath(), HttpDownloadWorker::new);
        // A null rate leaves the request unthrottled.
        if (bytesPerSecond != null) request.setThrottle(bytesPerSecond, 10000);
        DownloadDispatcher.submit(request, new DownloadListener() {
            public void onStart(String u) { events.add("start"); }
            public void onProgress(String u, long current, long total) { events.add(current + "/" + total); }
            public void onFinish(String u, int result) { events.add("finish " + result); }
        }, r -> new Thread(r).start());
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.toString().contains("finish") && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        return events;
    }

    @Test
    public void fetchesWithStartProgressAndFinish_andReportsFailure() throws Exception {
        // (byte) i wraps every 256 bytes, which gives a pattern in which a misplaced or repeated
        // chunk fails the byte comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the system pick a free port, which fetch reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Throttled to 40 KB/s in 10 KB chunks: four reports spread over about a second.
        File target = new File(dir, "sub/song.mp3");
        long start = System.currentTimeMillis();
        List<String> events = fetch("/song.mp3", target, 40000);
        // 40000 bytes at 40000 bytes per second take about one second, and the 900 ms bound leaves
        // some slack for timing.
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertEquals("[start, 10000/40000, 20000/40000, 30000/40000, 40000/40000, finish 3]", events.toString());
        // The read only succeeds if the sub directory under the cache was made for the file.
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));

        File missing = new File(dir, "missing.mp3");
        // No context is registered for this path, so the server answers 404.
        events = fetch("/missing.mp3", missing, null);
        server.stop(0);
        assertEquals("[start, finish " + Downloader.FAILED + "]", events.toString());
        // Neither the target nor its .tmp file may remain after the failed download.
        assertFalse(missing.exists());
        assertFalse(new File(dir, "missing.mp3.tmp").exists());
    }
}
