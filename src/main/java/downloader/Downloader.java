/*
 * Tracks and starts file downloads keyed by URL. enqueue records WAITING, submits the request to
 * DownloadDispatcher and moves the state to RUNNING when the download starts. On finish the state
 * is dropped and the callback learns whether the saved file's text differs from the options'
 * source. getState falls back to checking whether the target file exists when no download is
 * tracked.
 */
package downloader;

import app.download.DownloadDispatcher;
import app.download.DownloadRequest;
import app.download.HttpDownloadWorker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int RUNNING = 2;
    public static final int DONE = 3;
    public static final int FAILED = -1;
    public static final int CANCELLED = -2;

    private static final Map<String, Integer> states = new ConcurrentHashMap<>();

    public static int getState(String url, FileNamer namer) {
        Integer state = states.get(url);
        if (state != null) {
            return state;
        }
        // With no tracked state, an existing file at the namer's path counts as DONE, otherwise
        // NONE.
        return new File(namer.fileNameFor(url)).exists() ? DONE : NONE;
    }

    public static void enqueue(final DownloadOptions options) {
        // putIfAbsent makes a second enqueue of a URL that is still tracked a no-op, and its
        // callback is never called.
        if (states.putIfAbsent(options.url, WAITING) != null) {
            return;
        }
        final String path = options.fileNamer.fileNameFor(options.url);
        DownloadRequest request = new DownloadRequest(options.url, path, HttpDownloadWorker::new)
                .setVersionCode(options.versionCode);
        DownloadDispatcher.submit(request, new DownloadListener() {
            @Override
            public void onStart(String url) {
                states.put(url, RUNNING);
            }

            @Override
            public void onProgress(String url, long current, long total) {
            }

            @Override
            public void onFinish(String url, int result) {
                states.remove(url);
                // The file is read only when the result is DONE; a file whose text equals source
                // gives changed = false.
                options.callback.onFinish(url, result, result == DONE && !read(path).equals(options.source));
            }
        }, options.executor);
    }

    private static String read(String path) {
        byte[] data = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            // A read failure, including a missing file, yields an empty string instead of an
            // exception, so the callback still runs.
            return "";
        }
    }
}
