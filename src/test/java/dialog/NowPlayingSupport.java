package dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.audio.AudioController;

import com.prisario.music.entity.Music;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import testutil.Songs;

/** Shared steps of the now-playing tests: a fresh player with a queue of test songs. */
public class NowPlayingSupport {

    /** Starts a fresh player (the singleton outlives Robolectric's app) playing count songs from index. */
    public static List<Music> play(int count, int index) throws Exception {
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        waitFor(() -> (Boolean) get(AudioController.getInstance(), "loaded"));
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < count; i++)
            songs.add(Songs.add("Song " + i, "Artist " + i, "Album", 60000));
        if (count > 0)
            AudioController.getInstance().setMusicAndPlay(songs, index);
        idle(10);
        return songs;
    }

    /** Writes the .lrc file beside the song. */
    public static void writeLyric(Music music, String text) throws IOException {
        try (FileWriter writer = new FileWriter(music.getPath().replace(".mp3", ".lrc"))) {
            writer.write(text);
        }
    }

    public static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until background work (database, loaders) has made the condition true. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
