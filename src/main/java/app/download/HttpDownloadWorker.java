/*
 * Downloads a url over HTTP into a ".tmp" sibling file, reporting progress after each filled
 * chunk. The file is renamed into place only when the byte count checks out, and the result is
 * Downloader's DONE, CANCELLED or FAILED. The finally block deletes the temp file on every exit,
 * which after a successful rename removes nothing.
 */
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

public class HttpDownloadWorker implements DownloadWorker {
    @Override
    public int execute(DownloadRequest request, TaskSignal signal, DownloadControl control) {
        File target = new File(request.getSavePath());
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            // The mkdirs result is ignored; a missing directory surfaces when opening the temp
            // file throws, which returns FAILED.
            target.getAbsoluteFile().getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (request.getVersionCode() > 0) {
                connection.setRequestProperty("X-Version-Code", String.valueOf(request.getVersionCode()));
            }
            // Any status outside 200–299 fails; for example, 404 / 100 is 4.
            if (connection.getResponseCode() / 100 != 2) {
                return Downloader.FAILED;
            }
            // getContentLength returns -1 when the server sends no length, and that value turns
            // off the size check below.
            long total = connection.getContentLength();
            long current = 0;
            byte[] buffer = new byte[request.getChunkSize()];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while ((n = fill(in, buffer)) > 0) {
                    // The cancel flag is checked after each chunk is read, so a cancel stops the
                    // loop before the next write.
                    if (signal.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    control.onProgress(request.getUrl(), current, total);
                }
            }
            // A cancel takes precedence over everything else. Otherwise a known length that
            // differs from the bytes written, or a failed rename, gives FAILED.
            return signal.isCancelled() ? Downloader.CANCELLED
                    : (total >= 0 && current != total) || !temp.renameTo(target) ? Downloader.FAILED : Downloader.DONE;
        } catch (IOException | RuntimeException e) {
            return Downloader.FAILED;
        } finally {
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Reads a whole chunk unless the stream ends first, so progress moves in chunk steps.
    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        int n;
        while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) != -1) {
            filled += n;
        }
        return filled;
    }
}
