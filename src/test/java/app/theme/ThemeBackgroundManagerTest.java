package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import downloader.DownloadOptions;
import downloader.Downloader;

@RunWith(RobolectricTestRunner.class)
public class ThemeBackgroundManagerTest {
    @Test
    public void pathAndStateForDownloadedAndMissingBackgrounds() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bg", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("png".getBytes());
            }
        });
        server.start();
        String legacy = "http://127.0.0.1:" + server.getAddress().getPort() + "/bg";
        String missing = legacy + "/none";
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/background/";
        String legacyPath = ThemeBackgroundManager.getNamer().fileNameFor(legacy);
        assertTrue(legacyPath.startsWith(dir));

        assertEquals(Downloader.NONE, ThemeBackgroundManager.downloadBackground(11, legacy));
        assertEquals(legacyPath, ThemeBackgroundManager.resolvePath(11, legacy));

        // The legacy background fetched through the Downloader; the same content reads as unchanged.
        final List<String> results = new ArrayList<>();
        for (String source : new String[]{"old", "png"}) {
            Downloader.enqueue(new DownloadOptions().setSource(source).setFileNamer(ThemeBackgroundManager.getNamer())
                    .setCallback((url, result, changed) -> results.add(result + " " + changed))
                    .setVersionInfo(1, legacy).setExecutor(r -> new Thread(r).start()));
            assertTrue(Downloader.getState(legacy, ThemeBackgroundManager.getNamer()) != Downloader.DONE);
            long deadline = System.currentTimeMillis() + 10000;
            int before = results.size();
            while (results.size() == before && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
            }
        }
        server.stop(0);
        assertEquals("[3 true, 3 false]", results.toString());
        assertEquals(Downloader.DONE, ThemeBackgroundManager.downloadBackground(11, legacy));
        assertEquals(Downloader.DONE, ThemeBackgroundManager.downloadBackground(99, legacy));
        assertEquals(Downloader.NONE, ThemeBackgroundManager.downloadBackground(12, missing));
        assertEquals(legacyPath, ThemeBackgroundManager.resolvePath(11, legacy));

        // Theme 11's own background, once on disk, wins over the legacy one.
        String own = ThemeBackgroundManager.getNamer().fileNameFor("https://resources.example/backgrounds/bg_012_2");
        new FileOutputStream(own).close();
        assertEquals(own, ThemeBackgroundManager.resolvePath(11, legacy));
        assertEquals(Downloader.DONE, ThemeBackgroundManager.downloadBackground(11, missing));
        assertFalse(new File(ThemeBackgroundManager.getNamer().fileNameFor(missing)).exists());
    }
}
