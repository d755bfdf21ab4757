package com.prisario.music.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import data.MusicSetManager;
import dialog.CommonDialog;
import dialog.DirectoryRestoreDialog;
import free.download.mp3.audio.music.R;
import testutil.Songs;

import static app.music.ui.LibraryUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    private static <T extends Activity> T open(Class<T> type, MusicSet set) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), type).putExtra("KEY_MUSIC_SET", set);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void scanStoresTaggedAndUntaggedSongs() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Rock/Live");
        dir.mkdirs();
        for (String name : new String[]{"a.mp3", "b.flac", "notes.txt"}) new FileOutputStream(new File(dir, name)).close();
        String a = new File(dir, "a.mp3").getPath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(a), MediaMetadataRetriever.METADATA_KEY_TITLE, "Alpha");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(a), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ScanMusicActivity activity = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        waitShown(() -> screen(activity), activity.getString(R.string.scan_result, 2));
        List<Music> all = MusicSetManager.getInstance().getMusicList(MusicSet.createAll());
        assertEquals("Alpha", all.get(0).getTitle());
        assertEquals(4000, all.get(0).getDuration());
        assertEquals("b", all.get(1).getTitle());
        assertEquals("Live", all.get(1).getAlbum());
    }

    @Test
    public void setScreensShowHeaderAndSongsAndPlay() {
        Music one = Songs.add("One", "Ann", "Blue", 3000);
        Music two = Songs.add("Two", "Ann", "Blue", 3000);
        Songs.add("Red song", "Bob", "Red", 3000);
        ActivityAlbumMusic album = open(ActivityAlbumMusic.class, new MusicSet(-5, "Blue"));
        waitShown(() -> screen(album), "Two");
        assertTrue(texts(screen(album)).containsAll(Arrays.asList("Blue", "2 songs", "One")));
        assertFalse(texts(screen(album)).contains("Red song"));
        click(album.findViewById(R.id.set_shuffle));
        waitFor(() -> AudioController.getInstance().getQueueSize() == 2);
        click(row(screen(album), "Two"));
        waitFor(() -> two.equals(AudioController.getInstance().getCurrentMusic()));

        ActivityPlaylistMusic folder = open(ActivityPlaylistMusic.class, new MusicSet(-6, new File(one.getPath()).getParent()));
        waitShown(() -> screen(folder), "One");

        int id = MusicSetManager.getInstance().createPlaylist("Mix");
        MusicSetManager.getInstance().addToList(two.getId(), id);
        ActivityPlaylistMusic playlist = open(ActivityPlaylistMusic.class, new MusicSet(id, "Mix"));
        waitShown(() -> screen(playlist), "Two");
        assertTrue(texts(screen(playlist)).containsAll(Arrays.asList("Mix", "1 songs")));

        ActivityPlaylistMusic empty = open(ActivityPlaylistMusic.class, new MusicSet(MusicSetManager.getInstance().createPlaylist("Void"), "Void"));
        waitShown(() -> screen(empty), empty.getString(R.string.list_is_empty));
        assertFalse(empty.findViewById(R.id.coordinator_layout).isShown());
    }

    @Test
    public void searchFindsByTitleArtistOrAlbumAndPlays() {
        Songs.add("Sunrise", "Ann", "Morning", 3000);
        Music night = Songs.add("Night", "Sunny", "Dark", 3000);
        Songs.add("Rain", "Bob", "Grey", 3000);
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("sun");
        waitShown(() -> screen(search), "Night");
        assertTrue(texts(screen(search)).contains("Sunrise"));
        assertFalse(texts(screen(search)).contains("Rain"));
        click(row(screen(search), "Night"));
        waitFor(() -> night.equals(AudioController.getInstance().getCurrentMusic()));
        ((EditText) search.findViewById(R.id.search_edit)).setText("zzz");
        waitShown(() -> screen(search), search.getString(R.string.search_no_result));
    }

    @Test
    public void hiddenFolderRestoredOrDeleted() {
        Music kept = Songs.add("Kept", "Ann", "Keep", 3000);
        Music gone = Songs.add("Gone", "Ann", "Drop", 3000);
        MusicSetManager manager = MusicSetManager.getInstance();
        manager.setFolderState(new File(kept.getPath()).getParent(), 0);
        manager.setFolderState(new File(gone.getPath()).getParent(), 0);
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        waitShown(() -> screen(hidden), "Keep");
        click(row(screen(hidden), "Keep"));
        click(dialog(hidden, DirectoryRestoreDialog.class).findViewById(R.id.dialog_directory_restore));
        waitFor(() -> row(screen(hidden), "Keep") == null);
        assertTrue(manager.getMusicList(MusicSet.createAll()).contains(kept));

        click(row(screen(hidden), "Drop"));
        click(dialog(hidden, DirectoryRestoreDialog.class).findViewById(R.id.dialog_directory_delete));
        click(dialog(hidden, CommonDialog.class).findViewById(R.id.dialog_button_ok));
        waitFor(() -> manager.getMusicList(new MusicSet(-15)).contains(gone));
    }
}
