/*
 * Callbacks for one download's start, byte progress and final result, keyed by URL.
 */
package downloader;

public interface DownloadListener {
    void onStart(String url);

    void onProgress(String url, long current, long total);

    void onFinish(String url, int result);
}
