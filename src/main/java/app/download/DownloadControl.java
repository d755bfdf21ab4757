/*
 * Progress callback giving the url, the bytes written so far and the expected total.
 */
package app.download;

public interface DownloadControl {
    void onProgress(String url, long current, long total);
}
