package downloader;

public interface DownloadCallback {
    /**
     * On the main thread. result is Downloader.DONE, FAILED or CANCELLED; changed is true when the
     * fetched file differs from the source content the options carried.
     */
    void onFinish(String url, int result, boolean changed);
}
