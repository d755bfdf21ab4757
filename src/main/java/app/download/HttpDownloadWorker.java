package app.download;

import downloader.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.TaskSignal;

/**
 * Fetches the url over plain HTTP(S) into a temporary file beside the save path and moves it into
 * place when complete. Returns Downloader.DONE, FAILED or CANCELLED.
 */
public class HttpDownloadWorker implements DownloadWorker {
    @Override
    public int execute(DownloadRequest task, TaskSignal controller, DownloadControl control) {
        File target = new File(task.getSavePath());
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return Downloader.FAILED;
            }
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (task.getVersionCode() > 0) {
                connection.setRequestProperty("X-Version-Code", String.valueOf(task.getVersionCode()));
            }
            if (connection.getResponseCode() / 100 != 2) {
                return Downloader.FAILED;
            }
            String length = connection.getHeaderField("Content-Length");
            long total = length == null ? -1 : Long.parseLong(length);
            long current = 0;
            byte[] buffer = new byte[Math.max(1, task.getChunkSize())];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while ((n = fill(in, buffer)) > 0) {
                    while (controller.isPaused() && !controller.isCancelled()) {
                        Thread.sleep(100);
                    }
                    if (controller.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    if (task.getSimulatedLatency() > 0) {
                        Thread.sleep(task.getSimulatedLatency());
                    }
                    control.onProgress(task.getUrl(), current, total);
                }
            }
            if (controller.isCancelled()) {
                temp.delete();
                return Downloader.CANCELLED;
            }
            if ((total >= 0 && current != total) || !temp.renameTo(target)) {
                temp.delete();
                return Downloader.FAILED;
            }
            return Downloader.DONE;
        } catch (IOException | RuntimeException | InterruptedException e) {
            temp.delete();
            return Downloader.FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads a whole chunk unless the stream ends first, so progress moves in chunk steps.
     */
    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        int n;
        while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) != -1) {
            filled += n;
        }
        return filled;
    }
}
