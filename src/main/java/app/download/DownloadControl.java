package app.download;

/**
 * Receives a worker's progress while it transfers.
 */
public interface DownloadControl {
    void onProgress(String url, long current, long total);
}
