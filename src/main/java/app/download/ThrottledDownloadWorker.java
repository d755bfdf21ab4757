/*
 * Wraps another worker and delays its progress callbacks so that the bytes reported never get
 * ahead of bytesPerSecond since start. When the inner worker reports from inside its read loop, as
 * HttpDownloadWorker does, this sleep also slows the reading.
 */
package app.download;

import util.TaskSignal;

class ThrottledDownloadWorker implements DownloadWorker {
    private final DownloadWorker inner;
    private final int chunkSize;
    private final int bytesPerSecond;

    ThrottledDownloadWorker(DownloadWorker inner, int chunkSize, Integer bytesPerSecond) {
        this.inner = inner;
        this.chunkSize = chunkSize;
        this.bytesPerSecond = bytesPerSecond;
    }

    @Override
    public int execute(DownloadRequest request, final TaskSignal signal, final DownloadControl control) {
        final long start = System.currentTimeMillis();
        return inner.execute(request, signal, new DownloadControl() {
            private long reported;

            @Override
            public void onProgress(String url, long current, long total) {
                // Skips reports until at least chunkSize new bytes have arrived, except the final
                // report, where current equals total.
                if (current - reported < chunkSize && current != total) {
                    return;
                }
                reported = current;
                // Each report has a due time of start plus current*1000/bytesPerSecond ms. For
                // example, 50,000 bytes at 100,000 B/s is due 500 ms in, so at 200 ms elapsed it
                // sleeps 300 ms.
                long wait = start + current * 1000 / bytesPerSecond - System.currentTimeMillis();
                if (wait > 0 && !signal.isCancelled()) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        signal.cancel();
                    }
                }
                control.onProgress(url, current, total);
            }
        });
    }
}
