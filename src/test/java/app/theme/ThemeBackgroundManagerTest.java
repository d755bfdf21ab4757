/*
 * Checks how ThemeBackgroundManager picks a background file and reports its download state. The
 * test serves a fixed three-byte body from a local HTTP server and downloads it twice through the
 * Downloader, using the manager's FileNamer so the file lands where the manager looks. It then
 * asks for states by theme id and URL before and after the download. Last, it places an empty file
 * at the theme's own resource path, and that file takes precedence over the legacy one.
 */
package app.theme;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import downloader.DownloadOptions;
import downloader.Downloader;
import downloader.FileNamer;

@RunWith(RobolectricTestRunner.class)
public class ThemeBackgroundManagerTest {
    @Test
    public void pathAndStateForDownloadedAndMissingBackgrounds() throws Exception {
        // Port 0 makes the OS pick a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches by path prefix, and the handler ignores the path, so every request
        // gets the same three bytes.
        server.createContext("/bg", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("png".getBytes());
            exchange.close();
        });
        server.start();
        String legacy = "http://127.0.0.1:" + server.getAddress().getPort() + "/bg";
        String missing = legacy + "/none";
        // The namer must place files under the app's files directory in a "background" folder, and
        // the startsWith assertion relies on this.
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/background/";
        FileNamer namer = ThemeBackgroundManager.getNamer();
        String legacyPath = namer.fileNameFor(legacy);
        assertTrue(legacyPath.startsWith(dir));

        assertEquals(Downloader.NONE, ThemeBackgroundManager.getBackgroundState(11, legacy));
        // Nothing is on disk yet, but resolvePath still returns the namer's path for the legacy
        // URL.
        assertEquals(legacyPath, ThemeBackgroundManager.resolvePath(11, legacy));

        // Fetched through the Downloader; the same content reads as unchanged.
        List<String> results = new ArrayList<>();
        // Two rounds enqueue the same URL. The callback's changed flag is true the first time and
        // false the second, because the bytes on disk already match.
        for (String source : new String[]{"old", "png"}) {
            Downloader.enqueue(new DownloadOptions().setSource(source).setFileNamer(namer)
                    .setCallback((url, result, changed) -> results.add(result + " " + changed))
                    .setVersionInfo(1, legacy).setExecutor(r -> new Thread(r).start()));
            // Even in the second round, when the file already exists, a download that has just
            // been queued does not report DONE.
            assertTrue(Downloader.getState(legacy, namer) != Downloader.DONE);
            long deadline = System.currentTimeMillis() + 10000;
            int before = results.size();
            // Each round waits up to 10 seconds for its own callback by comparing against the
            // result count taken before enqueueing.
            while (results.size() == before && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
            }
        }
        server.stop(0);
        assertEquals("[3 true, 3 false]", results.toString());
        assertEquals(Downloader.DONE, ThemeBackgroundManager.getBackgroundState(11, legacy));
        // Both theme 11 and theme 99 report DONE for the downloaded legacy URL.
        assertEquals(Downloader.DONE, ThemeBackgroundManager.getBackgroundState(99, legacy));
        // Theme 12 with a URL that was never fetched has no file, so its state is NONE.
        assertEquals(Downloader.NONE, ThemeBackgroundManager.getBackgroundState(12, missing));

        // Theme 11's own background, once on disk, wins over the legacy one.
        String own = namer.fileNameFor("https://resources.example/backgrounds/bg_012_2");
        // An empty file is enough for it to count as present.
        new FileOutputStream(own).close();
        assertEquals(own, ThemeBackgroundManager.resolvePath(11, legacy));
        // Once that file exists, theme 11 reports DONE even when paired with a URL that has never
        // been downloaded.
        assertEquals(Downloader.DONE, ThemeBackgroundManager.getBackgroundState(11, missing));
    }
}
