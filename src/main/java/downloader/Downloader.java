package downloader;

import app.download.DownloadDispatcher;
import app.download.DownloadRequest;
import app.download.DownloadWorker;
import app.download.HttpDownloadWorker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads by url into the file a FileNamer gives it. States: NONE 0, WAITING 1, RUNNING 2,
 * DONE 3 (the file is present); a finished fetch reports DONE, FAILED or CANCELLED.
 */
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
        return new File(namer.fileNameFor(url)).exists() ? DONE : NONE;
    }

    /**
     * A url already queued or running is not fetched twice.
     */
    public static void enqueue(final DownloadOptions options) {
        final String url = options.url;
        if (states.putIfAbsent(url, WAITING) != null) {
            return;
        }
        final String path = options.fileNamer.fileNameFor(url);
        DownloadRequest request = new DownloadRequest(url, path, new DownloadRequest.WorkerFactory() {
            @Override
            public DownloadWorker create() {
                return new HttpDownloadWorker();
            }
        }).setVersionCode(options.versionCode);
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
                if (options.callback != null) {
                    options.callback.onFinish(url, result, result == DONE && !read(path).equals(options.source));
                }
            }
        }, options.executor);
    }

    private static String read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
