/*
 * Drives the library tabs of MainActivity: songs added through the Songs helper must appear on
 * each tab, a set's list can switch to a grid, folders can be hidden and restored, and playlists
 * can be created, renamed, reordered and deleted through their dialogs. The public static helpers
 * at the bottom find views by their visible text rather than by id. They keep draining the main
 * looper while they wait, because list updates do not land at once. tab() creates the activity
 * lazily and shares it for the rest of one test.
 */
package app.music.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.audio.AudioController;
import data.MusicSetManager;
import drag.ItemTouchCallback;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import popup.MusicSetPopupMenu;
import testutil.Songs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen keeps more rows laid out, which row() and findViewHolderForAdapterPosition need,
 * since positions that are not laid out have no view or holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LibraryListsTest {
    private MainActivity main;

    /**
     * Creates MainActivity on first use and reuses it afterwards. The looper is drained after the
     * tab is selected so that the tab's content is attached before the decor view is returned.
     */
    private View tab(int index) {
        if (main == null) main = open(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(index).select();
        ShadowLooper.idleMainLooper();
        return screen(main);
    }

    @Test
    public void tabsGridAndFolderHideRestore() {
        Music blue = Songs.add("One", "Ann", "Blue", 3000);
        Music red = Songs.add("Two", "Bob", "Red", 3000);
        waitShown(tab(0), "Two");
        waitShown(tab(2), "Blue");
        waitShown(tab(3), "Ann");
        waitShown(tab(4), "Blue");
        // Tab 4 also offers the entry to the hidden-folders screen.
        assertTrue(texts(screen(main)).contains(main.getString(R.string.set_hidden_folders)));

        tab(2);
        MusicSetManager m = MusicSetManager.getInstance();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // The popup for set -5 is anchored on the list and its view_grid item is fired directly;
        // the view mode stored for that set then becomes 1.
        new MusicSetPopupMenu(main, -5, m.getMusicSets(-5)).show(list).getMenu().performIdentifierAction(R.string.view_grid, 0);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, SettingManager.getInstance().getViewMode(-5));

        tab(4);
        click(row(screen(main), "Blue").findViewById(R.id.music_item_menu));
        click(dialog().findViewById(R.id.edit_hide));
        click(dialog().findViewById(R.id.dialog_directory_restore));
        // Once the hide is confirmed, the Blue row drops out of the folder tab.
        waitFor(() -> row(screen(main), "Blue") == null);
        // Setting Red's parent folder to state 0 through the manager gives the hidden screen a
        // second entry, so restoring Blue has to leave Red listed.
        m.setFolderState(new File(red.getPath()).getParent(), 0);
        View hidden = screen(open(ActivityHiddenFolders.class, null));
        waitShown(hidden, "Blue");
        click(row(hidden, "Blue"));
        click(dialog().findViewById(R.id.dialog_directory_restore));
        waitFor(() -> row(hidden, "Blue") == null);
        // The song in the restored folder is back in the all-music set.
        assertTrue(m.getMusicList(MusicSet.createAll()).contains(blue));
        assertTrue(texts(hidden).contains("Red"));
    }

    @Test
    public void rescanOfferFavouritesAndPlaylistEdits() {
        // With no songs, the first tab offers a rescan button that starts ScanMusicActivity.
        waitShown(tab(0), main.getString(R.string.rescan_library));
        click(main.findViewById(R.id.empty_button));
        assertEquals(ScanMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Music song = Songs.add("One", "Ann", "Blue", 3000);
        View playlists = tab(1);
        AudioController audio = AudioController.getInstance();
        audio.setMusicAndPlay(Arrays.asList(song), 0);
        waitFor(audio::isPlaying);
        audio.toggleFavorite(audio.getCurrentMusic());
        MusicSetManager m = MusicSetManager.getInstance();
        // The count for set 1 is polled until it reaches one after the toggle.
        waitFor(() -> m.getMusicCount(1) == 1);
        // The test leaves for tab 2 and comes back to tab 1 before checking the favourite row's
        // count.
        tab(2);
        tab(1);
        waitFor(() -> texts(row(playlists, main.getString(R.string.set_favourite))).contains("1 songs"));

        for (String name : new String[]{"Road", "Gym"}) {
            click(main.findViewById(R.id.main_fab));
            Dialog create = dialog();
            ((EditText) create.findViewById(R.id.playlist_name)).setText(name);
            click(create.findViewById(R.id.dialog_button_ok));
            waitShown(playlists, name);
        }
        // The row's grandparent is the list's container, and its empty_text must be absent or
        // hidden once playlists exist.
        View empty = ((View) row(playlists, "Road").getParent().getParent()).findViewById(R.id.empty_text);
        assertTrue(empty == null || !empty.isShown());
        click(row(playlists, "Road").findViewById(R.id.music_item_menu));
        Dialog edit = dialog();
        // The rename field lives in the same dialog instance, so the name is typed into the edit
        // dialog's own playlist_name.
        click(edit.findViewById(R.id.edit_rename));
        ((EditText) edit.findViewById(R.id.playlist_name)).setText("Trip");
        click(edit.findViewById(R.id.dialog_button_ok));
        waitShown(playlists, "Trip");

        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Under the position > 3 rule, the move between holders 4 and 3 is refused and the move
        // between holders 5 and 4 is accepted; the accepted move leaves Gym as the first playlist
        // in the manager.
        ItemTouchCallback drag = new ItemTouchCallback(position -> position > 3);
        assertFalse(drag.onMove(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(3)));
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(5), list.findViewHolderForAdapterPosition(4)));
        waitFor(() -> "Gym".equals(m.getPlaylists(false).get(0).getName()));

        click(row(playlists, "Gym").findViewById(R.id.music_item_menu));
        click(dialog().findViewById(R.id.edit_delete));
        waitFor(() -> row(playlists, "Gym") == null);
        // Deleting Gym leaves only Trip.
        assertEquals(1, m.getPlaylists(false).size());
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the set
     * travels under KEY_MUSIC_SET and may be null.
     */
    public static <T extends Activity> T open(Class<T> type, MusicSet set) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("KEY_MUSIC_SET", set)).setup().get();
    }

    /**
     * Polls for up to eight seconds of real time, draining the main looper and parking 10 ms
     * between checks so that other threads can make progress. The final drain runs the callbacks
     * queued by the change that made the condition true.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(10_000_000);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects texts depth first, in layout order. isShown drops views hidden directly or through
     * an ancestor, and buttons count because they extend TextView.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    public static View screen(FragmentActivity activity) {
        return activity.getWindow().getDecorView();
    }

    public static void waitShown(View root, String text) {
        waitFor(() -> texts(root).contains(text));
    }

    /** The RecyclerView row showing text, or null. */
    public static View row(View root, String text) {
        // A view whose parent is a RecyclerView is a row, and the depth-first search returns the
        // first such row that holds the text.
        if (root.getParent() instanceof RecyclerView && texts(root).contains(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static void click(View view) {
        // performClick returns false when no click listener ran, so clicking an inert view fails
        // the test here.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    public static Dialog dialog() {
        // Only the latest dialog is checked, so a dialog still open from an earlier step is
        // returned at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
