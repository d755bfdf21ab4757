package app.download;

import java.util.concurrent.Executor;

import downloader.DownloadListener;

/**
 * The public way into DownloadTask: builds the task for a request and runs it on the executor.
 */
public class DownloadDispatcher {
    public static void submit(DownloadRequest request, DownloadListener listener, Executor executor) {
        executor.execute(DownloadTask.create(listener, request));
    }
}
