/*
 * Runs one download on the calling thread by handing the request to a worker, optionally wrapped
 * for throttling, and relays start, progress and finish events to the listener on the main thread.
 * Cancel and pause are shared with the worker through a TaskSignal, and the task itself serves as
 * the worker's progress sink.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import util.DebugConfig;
import util.ToastUtil;

import java.util.Objects;

final class DownloadTask implements Runnable, DownloadControl {
    private final downloader.DownloadListener listener;

    /**
     * Set only through setCancelled; cancel() signals the worker without touching this flag.
     */
    private boolean cancelled;

    private final DownloadRequest request;
    private final util.TaskSignal signal;
    private final DownloadWorker worker;
    private final Handler handler;

    private DownloadTask(downloader.DownloadListener listener, DownloadRequest request) {
        this.listener = listener;
        this.signal = new util.TaskSignal();
        this.request = request;

        this.handler = new Handler(Looper.getMainLooper());
        // A throttle in the request wraps the worker made by the factory and passes the chunk size
        // along.
        this.worker = request.getThrottle() == null ? request.getWorkerFactory().create() : new ThrottledDownloadWorker(request.getWorkerFactory().create(), request.getChunkSize(), request.getThrottle());
    }

    /**
     * Fails fast with NullPointerException when the URL or save path is null. A positive simulated
     * latency shows a warning toast before the task is built.
     */
    public static DownloadTask create(downloader.DownloadListener listener, DownloadRequest request) {
        Objects.requireNonNull(request.getUrl(), "DownloadTask : DownloadUrl cannot be null");
        Objects.requireNonNull(request.getSavePath(), "DownloadTask : DownloadSaveFilePath cannot be null");

        if (request.getSimulatedLatency() > 0) {
            ToastUtil.show(util.ActivityTracker.getInstance().getApplication(), "正在使用弱网环境,请在正式版时取消此操作");
        }
        return new DownloadTask(listener, request);
    }

    /**
     * Posting to the main-looper handler keeps listener calls on the main thread and in the order
     * they were posted.
     */
    private void postEnd(final String url, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(url, result);
            }
        });
    }

    private void postStart(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(url);
            }
        });
    }

    @Override
    public void onProgress(final String url, final long current, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(url, current, total);
            }
        });
    }

    public void cancel() {
        this.signal.cancel();
    }

    public boolean isPaused() {
        return this.signal.isPaused();
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean value) {
        this.cancelled = value;
    }

    /**
     * Blocks until the worker returns; its int result code goes to onFinish unchanged.
     */
    @Override
    public void run() {
        postStart(this.request.getUrl());
        int result = this.worker.execute(this.request, this.signal, this);
        if(DebugConfig.DEBUG) {
            Log.e("DownloadTask", "onDownloadEnd url:" + this.request.getUrl() + " result :" + result);
        }
        postEnd(this.request.getUrl(), result);
    }

    @Override
    public String toString() {
        return "DownloadTask{mDownloadUrl=" + this.request.getUrl() + "}";
    }
}
