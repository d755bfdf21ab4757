/*
 * Maps a seed, which Downloader passes as the download URL, to a local file path.
 */
package downloader;

public interface FileNamer {
    String fileNameFor(String seed);
}
