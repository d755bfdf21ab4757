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
    public int execute(DownloadRequest task, final TaskSignal controller, final DownloadControl control) {
        final long start = System.currentTimeMillis();
        return inner.execute(task, controller, new DownloadControl() {
            private long reported;

            @Override
            public void onProgress(String url, long current, long total) {
                if (current - reported < chunkSize && current != total) {
                    return;
                }
                reported = current;
                long wait = start + current * 1000 / bytesPerSecond - System.currentTimeMillis();
                if (wait > 0 && !controller.isCancelled()) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        controller.cancel();
                    }
                }
                control.onProgress(url, current, total);
            }
        });
    }
}
