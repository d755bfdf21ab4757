/*
 * Describes one download: source url, destination path, a factory for the worker that performs it,
 * and optional throttle and version settings. The setters return this so calls can be chained.
 */
package app.download;

public class DownloadRequest {
    public interface WorkerFactory {
        DownloadWorker create();
    }

    private final String url;
    private final String savePath;
    private final WorkerFactory workerFactory;
    /**
     * Read buffer size, which stays 8192 unless setThrottle supplies another.
     */
    private int chunkSize = 8192;
    /**
     * Stays null until setThrottle is called, so a caller can tell that throttling was never
     * requested.
     */
    private Integer throttle;
    /**
     * Stays 0 unless set; HttpDownloadWorker sends it as a header only when it is above 0.
     */
    private int versionCode;

    public DownloadRequest(String url, String savePath, WorkerFactory workerFactory) {
        this.url = url;
        this.savePath = savePath;
        this.workerFactory = workerFactory;
    }

    public DownloadRequest setThrottle(int bytesPerSecond, int chunkSize) {
        this.throttle = bytesPerSecond;
        this.chunkSize = chunkSize;
        return this;
    }

    public DownloadRequest setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public WorkerFactory getWorkerFactory() {
        return workerFactory;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public Integer getThrottle() {
        return throttle;
    }

    // No request sets a simulated latency.
    public int getSimulatedLatency() {
        return 0;
    }
}
