/*
 * Finds a song's lyrics in a .lrc file next to it and binds them to a LyricView. The last parsed
 * file is kept in static fields, and loadLyric reads and writes them under synchronization.
 */
package lyric;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LyricUtil {
    private static String cachedPath;
    private static long cachedModified;
    private static Lyric cachedLyric;

    /** The parsed lyric of the song, or null when it has none. The last one read is kept. */
    private static synchronized Lyric loadLyric(Music music) {
        String path = music == null ? null : music.getPath();
        if (path == null || path.isEmpty())
            return null;
        int dot = path.lastIndexOf('.');
        // The extension is swapped only when the last dot follows the last slash: /m/song.mp3
        // gives /m/song.lrc, while /m/a.b/song gives /m/a.b/song.lrc.
        File file = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".lrc");
        if (!file.isFile())
            return null;
        // A cache hit needs the same path and an unchanged modification time, so an edited file is
        // parsed again.
        if (file.getPath().equals(cachedPath) && file.lastModified() == cachedModified)
            return cachedLyric;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole file first, so UTF-8 decoding never splits a character across buffer
            // reads.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            cachedLyric = Lyric.parse(out.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        }
        // The cache key is stored only after reading and parsing succeed, so a failed read is
        // tried again on the next call.
        cachedPath = file.getPath();
        cachedModified = file.lastModified();
        return cachedLyric;
    }

    public static void bindLyric(LyricView view, Music music) {
        view.setLyric(loadLyric(music));
    }

    public static void bindPagerLyric(LyricView view, Music music) {
        bindLyric(view, music);
    }
}
