/*
 * Wraps a request and its listener in a DownloadTask and runs it on the executor passed in, so the
 * caller chooses the thread.
 */
package app.download;

import java.util.concurrent.Executor;

import downloader.DownloadListener;

public class DownloadDispatcher {
    public static void submit(DownloadRequest request, DownloadListener listener, Executor executor) {
        executor.execute(DownloadTask.create(listener, request));
    }
}
