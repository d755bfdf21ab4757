/*
 * Drives the library screens under Robolectric: the scanner reading files from the public Music
 * folder, the album, folder and playlist screens, and search. The helpers open, screen, waitShown,
 * texts, click, row and waitFor come from LibraryListsTest through its static import, and
 * testutil.Songs adds songs to the library directly. Each test builds on a fresh application, so
 * the player singleton starts empty. The waits matter because lists and scans finish
 * asynchronously and only appear after the main looper runs.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import data.MusicSetManager;
import free.download.mp3.audio.music.R;
import testutil.Songs;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static app.music.ui.LibraryListsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @Test
    public void scanReadsTagsOrFileNames() throws Exception {
        // The nested Rock/Live folder gives untagged files an album name, "Live", taken from their
        // parent directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Rock/Live");
        dir.mkdirs();
        // Three empty files are created, but only the mp3 and flac count. That is why the screen
        // must report a scan result of 2.
        for (String name : new String[]{"a.mp3", "b.flac", "notes.txt"}) new FileOutputStream(new File(dir, name)).close();
        // Only a.mp3 gets shadow metadata. b.flac has no tags, so its title falls back to the file
        // name without its extension, "b".
        DataSource a = DataSource.toDataSource(new File(dir, "a.mp3").getPath());
        ShadowMediaMetadataRetriever.addMetadata(a, METADATA_KEY_TITLE, "Alpha");
        ShadowMediaMetadataRetriever.addMetadata(a, METADATA_KEY_DURATION, "4000");
        // READ_MEDIA_AUDIO is granted before the scan screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ScanMusicActivity activity = open(ScanMusicActivity.class, null);
        waitShown(screen(activity), activity.getString(R.string.scan_result, 2));
        // The assertions assume the All list puts the tagged a.mp3 before b.flac.
        List<Music> all = MusicSetManager.getInstance().getMusicList(MusicSet.createAll());
        assertEquals("Alpha", all.get(0).getTitle());
        assertEquals(4000, all.get(0).getDuration());
        assertEquals("b", all.get(1).getTitle());
        assertEquals("Live", all.get(1).getAlbum());
    }

    @Test
    public void setScreensAndSearch() {
        // Sunrise and Night share album Blue, and Rain is on Red. Night's artist "Sunny" is what
        // later lets a search for "sun" find it.
        Songs.add("Sunrise", "Ann", "Blue", 3000);
        Music night = Songs.add("Night", "Sunny", "Blue", 3000);
        Songs.add("Rain", "Bob", "Red", 3000);
        ActivityAlbumMusic album = open(ActivityAlbumMusic.class, new MusicSet(-5, "Blue"));
        View screen = screen(album);
        waitShown(screen, "Night");
        // The album header shows the album name and a count of "2 songs". Rain, from the other
        // album, must not be listed.
        assertTrue(texts(screen).containsAll(Arrays.asList("Blue", "2 songs", "Sunrise")));
        assertFalse(texts(screen).contains("Rain"));
        // Shuffle queues the whole album, so the queue size becomes 2.
        click(album.findViewById(R.id.set_shuffle));
        waitFor(() -> AudioController.getInstance().getQueueSize() == 2);
        click(row(screen, "Night"));
        waitFor(() -> night.equals(AudioController.getInstance().getCurrentMusic()));

        // A set keyed by Night's parent directory is expected to list Sunrise too, since Songs.add
        // puts both songs in that folder.
        MusicSet blue = new MusicSet(-6);
        blue.setFolderPath(new File(night.getPath()).getParent());
        waitShown(screen(open(ActivityPlaylistMusic.class, blue)), "Sunrise");

        MusicSetManager m = MusicSetManager.getInstance();
        // The new playlist holds only Night, and the header reads "1 songs".
        int id = m.createPlaylist("Mix");
        m.addToList(night.getId(), id);
        screen = screen(open(ActivityPlaylistMusic.class, new MusicSet(id, "Mix")));
        waitShown(screen, "Night");
        assertTrue(texts(screen).containsAll(Arrays.asList("Mix", "1 songs")));

        // An empty playlist shows the list_is_empty text and hides the coordinator layout.
        ActivityPlaylistMusic empty = open(ActivityPlaylistMusic.class, new MusicSet(m.createPlaylist("Void"), "Void"));
        waitShown(screen(empty), empty.getString(R.string.list_is_empty));
        assertFalse(empty.findViewById(R.id.coordinator_layout).isShown());

        ActivitySearch search = open(ActivitySearch.class, null);
        EditText edit = search.findViewById(R.id.search_edit);
        // Setting the text alone runs the search. "sun" matches Sunrise by title and Night by its
        // artist "Sunny", but not Rain by Bob.
        edit.setText("sun");
        screen = screen(search);
        waitShown(screen, "Night");
        assertTrue(texts(screen).contains("Sunrise"));
        assertFalse(texts(screen).contains("Rain"));
        // A query with no match shows the search_no_result text.
        edit.setText("zzz");
        waitShown(screen, search.getString(R.string.search_no_result));
    }
}
