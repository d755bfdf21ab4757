/*
 * Chained builder of the settings Downloader.enqueue reads: the URL and version code to request,
 * the FileNamer that maps the URL to a local path, the executor passed to the dispatcher, and the
 * callback, along with the source text that the fetched file is compared against.
 */
package downloader;

import java.util.concurrent.Executor;

public class DownloadOptions {
    String source;
    FileNamer fileNamer;
    DownloadCallback callback;
    int versionCode;
    String url;
    Executor executor;

    public DownloadOptions setSource(String source) {
        this.source = source;
        return this;
    }

    public DownloadOptions setFileNamer(FileNamer fileNamer) {
        this.fileNamer = fileNamer;
        return this;
    }

    public DownloadOptions setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public DownloadOptions setVersionInfo(int versionCode, String url) {
        this.versionCode = versionCode;
        this.url = url;
        return this;
    }

    public DownloadOptions setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }
}
