/*
 * Each song goes in an album-named subfolder, so songs of one album share a folder path that
 * folder queries compare against. The MediaInfo registered for that path makes the shadowed player
 * report the given duration, and the returned Music is the object passed to addMusics, which
 * writes its id into it.
 */
package testutil;

import android.os.Environment;

import com.prisario.music.entity.Music;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import data.MusicSetManager;

// Test songs: a small file in the shared Music directory, playable by the shadowed MediaPlayer and in the library.
public class Songs {
    public static Music add(String title, String artist, String album, int durationMs) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), album);
        // The file name comes from the title alone, so two songs with one title in one album share
        // a file.
        File file = new File(dir, title + ".mp3");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        } catch (IOException e) {
            // An I/O failure becomes unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
        // MediaInfo's second argument is the preparation delay, 0 here so the shadow prepares at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Music music = new Music(0);
        music.setTitle(title);
        music.setArtist(artist);
        music.setAlbum(album);
        music.setPath(file.getPath());
        music.setDuration(durationMs);
        MusicSetManager.getInstance().addMusics(Collections.singletonList(music));
        return music;
    }
}
