package downloader;

import java.util.concurrent.Executor;

/**
 * One fetch for Downloader.enqueue: the url (with the caller's version code, sent as a header),
 * the content the caller already holds, where to save, whom to tell and which executor runs it.
 */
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
