/*
 * Contract for running one download request; the int it returns reaches the listener's onFinish.
 */
package app.download;

public interface DownloadWorker {
    int execute(DownloadRequest request, util.TaskSignal signal, DownloadControl control);
}
