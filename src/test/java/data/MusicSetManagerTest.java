/*
 * Exercises the MusicSetManager singleton against the Robolectric app through its public methods
 * only. setUp gives AppContext the application before fetching the manager and adds three songs
 * through Songs. Strings (artist Ann) holds Cello and Bravo, and Winds (artist Bob) holds Alpha.
 * Each test then checks one area: set queries, search, play history and in-place updates;
 * favourites and playlist order; or soft deletion and hidden folders.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import testutil.Songs;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicSetManagerTest {
    private MusicSetManager db;
    private Music a, b, c;

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        db = MusicSetManager.getInstance();
        // Insertion order is Cello, Alpha, Bravo and durations fall 3000, 2000, 1000, so the
        // Alpha, Bravo, Cello result below matches neither and shows the all-songs list is sorted
        // by title.
        c = Songs.add("Cello", "Ann", "Strings", 3000);
        a = Songs.add("Alpha", "Bob", "Winds", 2000);
        b = Songs.add("Bravo", "Ann", "Strings", 1000);
    }

    private static List<String> titles(List<Music> musics) {
        return musics.stream().map(Music::getTitle).collect(Collectors.toList());
    }

    private static List<Integer> ids(List<MusicSet> sets) {
        return sets.stream().map(MusicSet::getId).collect(Collectors.toList());
    }

    @Test
    public void storesAndQueriesSongs() {
        assertEquals(Arrays.asList("Alpha", "Bravo", "Cello"), titles(db.getMusicList(MusicSet.createAll())));
        // "bob" occurs only in Alpha's artist "Bob", so this shows search matches artists and
        // ignores case.
        assertEquals(Collections.singletonList(a), db.searchMusics("bob"));
        // Set id -5 groups by album: two sets, with Strings first holding its two songs in title
        // order.
        List<MusicSet> albums = db.getMusicSets(-5);
        assertEquals(2, albums.size());
        assertEquals("Strings", albums.get(0).getName());
        assertEquals(2, albums.get(0).getMusicCount());
        assertEquals(Arrays.asList("Bravo", "Cello"), titles(db.getMusicList(albums.get(0))));
        // Set id -6 groups by folder; each album sits in its own directory, so the first folder is
        // Strings' parent directory.
        MusicSet folder = db.getMusicSets(-6).get(0);
        assertEquals(new File(b.getPath()).getParent(), folder.getFolderPath());
        assertEquals(Arrays.asList("Bravo", "Cello"), titles(db.getMusicsInFolder(folder.getFolderPath())));

        // Bravo is both the last song added and the shortest, so this assertion alone does not
        // tell which of those orders set -2 uses.
        assertEquals("Bravo", db.getMusicList(new MusicSet(-2)).get(0).getTitle());
        db.recordPlay(c.getId());
        db.recordPlay(b.getId());
        db.recordPlay(c.getId());
        // Alpha was never played and drops out; Cello, played twice and last, comes before Bravo.
        assertEquals(Arrays.asList("Cello", "Bravo"), titles(db.getMusicList(new MusicSet(-11))));
        MusicSet recent = new MusicSet(-3);
        // updateMusicSetInfo fills the passed set in place; Cello's repeated play still counts
        // once, giving 2.
        db.updateMusicSetInfo(recent);
        assertEquals(2, recent.getMusicCount());

        Music again = new Music(0);
        again.setPath(a.getPath());
        again.setTitle("Alpha 2");
        again.setDuration(2500);
        // A new Music with id 0 but Alpha's path is matched by path: its id is set to Alpha's, the
        // count stays 3, and the stored duration becomes 2500.
        db.addMusics(Collections.singletonList(again));
        assertEquals(a.getId(), again.getId());
        assertEquals(3, db.getMusicCount(-1));
        assertEquals(2500, db.searchMusics("pha 2").get(0).getDuration());
    }

    @Test
    public void favouritesAndPlaylistOrder() {
        // Membership in list 1 is what isFavorite reports; in title order Bravo is index 1 and
        // Alpha index 0.
        db.addToList(b.getId(), 1);
        List<Music> all = db.getMusicList(MusicSet.createAll());
        assertTrue(all.get(1).isFavorite());
        assertFalse(all.get(0).isFavorite());
        assertEquals(1, db.getMusicCount(1));
        db.removeFromList(b.getId(), 1);
        assertEquals(0, db.getMusicCount(1));

        int first = db.createPlaylist("Road");
        int second = db.createPlaylist("Home");
        db.addToList(Arrays.asList(c, a), first);
        // Alpha is already in the list, so the second call adds only Bravo, keeping the order in
        // which songs were first added.
        db.addToList(Arrays.asList(a, b), first);
        assertEquals(Arrays.asList("Cello", "Alpha", "Bravo"), titles(db.getMusicList(new MusicSet(first))));

        // With false only created playlists come back, in creation order, each with its song count
        // (3 after the duplicate was skipped).
        List<MusicSet> lists = db.getPlaylists(false);
        assertEquals(Arrays.asList(first, second), ids(lists));
        assertEquals(3, lists.get(0).getMusicCount());
        lists.get(0).setSort(2);
        lists.get(1).setSort(1);
        // Sort values 2 and 1 are saved, so "Home" now precedes "Road"/"Trip"; the true flag also
        // puts list 1 first.
        db.updatePlaylistSort(lists);
        db.renamePlaylist(first, "Trip");
        lists = db.getPlaylists(true);
        assertEquals(Arrays.asList(1, second, first), ids(lists));
        assertEquals("Trip", lists.get(2).getName());
        db.saveQueue(Arrays.asList(b, c));
        // The saved queue reads back as set -9 in the order it was given.
        assertEquals(Arrays.asList("Bravo", "Cello"), titles(db.getMusicList(new MusicSet(-9))));
        db.deletePlaylist(first);
        assertEquals(1, db.getPlaylists(false).size());
        // Deleting the playlist also empties its membership, so its count is 0.
        assertEquals(0, db.getMusicCount(first));
    }

    @Test
    public void deletedSongsAndHiddenFolders() {
        a.setDeleteState(0);
        a.setDeleteTime(5);
        // Delete state 0 takes Alpha out of the all-songs list without removing it from the store.
        db.updateMusics(Collections.singletonList(a));
        assertEquals(Arrays.asList("Bravo", "Cello"), titles(db.getMusicList(MusicSet.createAll())));
        List<Music> deleted = db.queryDeletedMusics(new MusicSet(-15));
        assertEquals(Collections.singletonList(a), deleted);
        deleted.get(0).setDeleteState(1);
        // Setting the state back to 1 and writing it restores Alpha, so -1 counts 3 again and -15
        // counts 0.
        db.updateMusic(deleted.get(0), false);
        assertEquals(3, db.getMusicCount(-1));
        assertEquals(0, db.getMusicCount(-15));

        MusicSet hide = new MusicSet(-14);
        hide.setFolderPath(new File(b.getPath()).getParent());
        // A -14 set with the Strings folder path hides both songs in that folder from the
        // all-songs list.
        db.addMusicSet(hide, false);
        assertEquals(Collections.singletonList("Alpha"), titles(db.getMusicList(MusicSet.createAll())));
        List<MusicSet> hidden = db.getMusicSets(-14);
        assertEquals(1, hidden.size());
        assertEquals(hide, hidden.get(0));
        // The hidden folder's own song list still returns its two songs.
        assertEquals(2, db.getMusicList(hidden.get(0)).size());
        // State 1 for the folder path unhides it: all three songs count again and no hidden set
        // remains.
        db.setFolderState(hide.getFolderPath(), 1);
        assertEquals(3, db.getMusicCount(-1));
        assertEquals(0, db.getMusicSets(-14).size());
    }
}
