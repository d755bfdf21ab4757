package downloader;

public interface DownloadCallback {
    // On the main thread; changed: the fetched file differs from the options' source content.
    void onFinish(String url, int result, boolean changed);
}
