package app.music.ui;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import data.MusicSetManager;
import dialog.DirectoryRestoreDialog;
import dialog.PlaylistCreateDialog;
import dialog.PlaylistEditDialog;
import drag.ItemTouchCallback;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import popup.MusicSetPopupMenu;
import testutil.Songs;

import static app.music.ui.LibraryUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LibraryListsTest {
    private MainActivity main;

    private View tab(int index) {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(index).select();
        ShadowLooper.idleMainLooper();
        return screen(main);
    }

    @Test
    public void emptyLibraryOffersRescan() {
        View songs = tab(0);
        waitShown(() -> songs, main.getString(R.string.rescan_library));
        click(main.findViewById(R.id.empty_button));
        assertEquals(ScanMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsListTheirSetsAndAlbumsSwitchToGrid() {
        Songs.add("One", "Ann", "Blue", 3000);
        Songs.add("Two", "Bob", "Red", 3000);
        waitShown(() -> tab(0), "Two");
        waitShown(() -> tab(1), main.getString(R.string.set_recent_play));
        waitShown(() -> tab(2), "Blue");
        assertTrue(texts(screen(main)).contains("Red"));
        waitShown(() -> tab(3), "Ann");
        waitShown(() -> tab(4), "Blue");
        assertTrue(texts(screen(main)).contains(main.getString(R.string.set_hidden_folders)));

        tab(2);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        new MusicSetPopupMenu(main, -5, MusicSetManager.getInstance().getMusicSets(-5)).show(list).getMenu().performIdentifierAction(R.string.view_grid, 0);
        waitShown(() -> screen(main), "Red");
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, SettingManager.getInstance().getViewMode(-5));
    }

    @Test
    public void playlistsCreateRenameReorderDelete() {
        tab(1);
        for (String name : new String[]{"Road", "Gym"}) {
            click(main.findViewById(R.id.main_fab));
            View create = dialog(main, PlaylistCreateDialog.class);
            ((EditText) create.findViewById(R.id.playlist_name)).setText(name);
            click(create.findViewById(R.id.dialog_button_ok));
            waitShown(() -> screen(main), name);
        }
        click(row(screen(main), "Road").findViewById(R.id.music_item_menu));
        View edit = dialog(main, PlaylistEditDialog.class);
        click(edit.findViewById(R.id.edit_rename));
        ((EditText) edit.findViewById(R.id.playlist_name)).setText("Trip");
        click(edit.findViewById(R.id.dialog_button_ok));
        waitShown(() -> screen(main), "Trip");

        RecyclerView list = main.findViewById(R.id.recyclerview);
        ItemTouchCallback drag = new ItemTouchCallback(position -> position > 3);
        assertFalse(drag.onMove(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(3)));
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(5), list.findViewHolderForAdapterPosition(4)));
        waitFor(() -> "Gym".equals(MusicSetManager.getInstance().getPlaylists(false).get(0).getName()));

        click(row(screen(main), "Gym").findViewById(R.id.music_item_menu));
        click(dialog(main, PlaylistEditDialog.class).findViewById(R.id.edit_delete));
        waitFor(() -> row(screen(main), "Gym") == null);
        assertEquals(1, MusicSetManager.getInstance().getPlaylists(false).size());
    }

    @Test
    public void favouritesAndRecentlyPlayedFollowPlayback() {
        Music song = Songs.add("One", "Ann", "Blue", 3000);
        View playlists = tab(1);
        AudioController.getInstance().setMusicAndPlay(Arrays.asList(song), 0);
        waitFor(() -> AudioController.getInstance().isPlaying());
        AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
        waitFor(() -> MusicSetManager.getInstance().getMusicCount(1) == 1);
        tab(2);
        tab(1);
        waitFor(() -> texts(row(playlists, main.getString(R.string.set_favourite))).contains("1 songs"));
        waitFor(() -> texts(row(playlists, main.getString(R.string.set_recent_play))).contains("1 songs"));
    }

    @Test
    public void folderHiddenFromFoldersTab() {
        Music song = Songs.add("One", "Ann", "Blue", 3000);
        waitShown(() -> tab(4), "Blue");
        click(row(screen(main), "Blue").findViewById(R.id.music_item_menu));
        click(dialog(main, PlaylistEditDialog.class).findViewById(R.id.edit_hide));
        click(dialog(main, DirectoryRestoreDialog.class).findViewById(R.id.dialog_directory_restore));
        waitFor(() -> row(screen(main), "Blue") == null);
        List<MusicSet> hidden = MusicSetManager.getInstance().getMusicSets(-14);
        assertEquals(new File(song.getPath()).getParent(), hidden.get(0).getName());
    }
}
