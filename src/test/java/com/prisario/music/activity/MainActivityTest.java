/*
 * Checks the main screen: its tabs, the mini player, toolbar menu actions, the tab manager dialog,
 * and a skin change. The public static helpers freshPlayer, idle and waitFor are reused by
 * ScreensTest. setUp first waits until the fresh player has loaded its saved queue. Each test then
 * builds MainActivity with start() and, after every action, advances the paused main looper so
 * posted work runs before the assertions.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.audio.AudioController;
import app.music.ui.MainFragment;
import app.music.ui.MusicSetListFragment;
import dialog.TabManagerDialog;
import drag.ItemMoveListener;
import free.download.mp3.audio.music.R;
import skin.SkinProvider;
import testutil.Songs;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        freshPlayer();
    }

    /** TestMusicApplication gives each test a fresh player; this waits until its saved queue is loaded. */
    public static void freshPlayer() throws Exception {
        // The private loaded flag is read by reflection because it is the only signal that the
        // player has finished restoring its queue.
        Field loaded = AudioController.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        waitFor(() -> loaded.getBoolean(AudioController.getInstance()));
    }

    public static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task due within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 5 seconds of wall time. Each pass runs 10 ms of looper time, then sleeps 5
     * ms so background threads can make progress, and fails with "timed out" once the deadline
     * passes. Exceptions thrown by the condition propagate.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(10);
            Thread.sleep(5);
        }
    }

    private void start() {
        // setup() takes the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
    }

    /**
     * The menu item's action runs as if it were tapped, and the idle lets anything it posts run.
     */
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(10);
    }

    private String tabText(int i) {
        return ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(i).getText().toString();
    }

    private int tabCount() {
        return ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabCount();
    }

    @Test
    public void startsWithTabsMiniPlayerAndMenu() {
        start();
        // The default layout has five tabs, with SONGS first and FOLDERS last.
        assertEquals(5, tabCount());
        assertEquals("SONGS", tabText(0));
        assertEquals("FOLDERS", tabText(4));
        // With an empty library, the mini player shows "Nothing playing".
        assertEquals("Nothing playing", ((TextView) activity.findViewById(R.id.mini_title)).getText().toString());
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(2).select();
        idle(10);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(main.getCurrentFragment() instanceof MusicSetListFragment);
        menu(R.id.menu_rescan);
        assertEquals(ScanMusicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void miniPlayerPlaysTheLibraryAndOpensThePlayScreen() throws Exception {
        Songs.add("Tune", "Band", "Record", 60000);
        start();
        // With one song in the library and an empty queue, play/pause starts that song. The title
        // then becomes "Tune" and the button text switches to "Pause".
        activity.findViewById(R.id.mini_play_pause).performClick();
        TextView title = activity.findViewById(R.id.mini_title);
        waitFor(() -> "Tune".equals(title.getText().toString()));
        waitFor(() -> AudioController.getInstance().isPlaying());
        assertEquals("Pause", ((TextView) activity.findViewById(R.id.mini_play_pause)).getText().toString());
        activity.findViewById(R.id.mini_player).performClick();
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private RecyclerView openTabManager() {
        menu(R.id.menu_tab_manager);
        TabManagerDialog dialog = null;
        // The loop scans the fragments for the dialog. If none is found, dialog stays null and the
        // next line throws.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabManagerDialog) {
                dialog = (TabManagerDialog) f;
            }
        }
        RecyclerView list = dialog.getView().findViewById(R.id.tab_manager_recycler);
        idle(10);
        return list;
    }

    private SwitchCompat row(RecyclerView list, int i) {
        // The view holder exists only if that row has been laid out. Otherwise this returns null.
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkbox);
    }

    private void ok(RecyclerView list) {
        ((View) list.getParent()).findViewById(R.id.dialog_button_ok).performClick();
        idle(10);
    }

    @Test
    public void tabManagerHidesAndReordersTabsButKeepsOne() {
        start();
        RecyclerView list = openTabManager();
        // Row 3 is switched off, then row 0 is moved to position 1, as a drag would do. After OK
        // there are four tabs, and the first two have swapped, so PLAYLISTS leads and SONGS
        // follows.
        row(list, 3).performClick();
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 1);
        ok(list);
        assertEquals(4, tabCount());
        assertEquals("PLAYLISTS", tabText(0));
        assertEquals("SONGS", tabText(1));
        assertEquals("ALBUMS", tabText(2));

        list = openTabManager();
        // Every checked row is tapped, which should leave no tab visible. Row 4, FOLDERS, stays
        // checked, so the dialog keeps at least one tab.
        for (int i = 0; i < 5; i++) {
            if (row(list, i).isChecked()) {
                row(list, i).performClick();
            }
        }
        assertTrue(row(list, 4).isChecked());
        ok(list);
        assertEquals(1, tabCount());
        assertEquals("FOLDERS", tabText(0));
    }

    @Test
    public void skinChangeRestylesOpenScreensAndIsKept() throws Exception {
        start();
        TextView title = activity.findViewById(R.id.mini_title);
        // The default skin draws the mini title in white. Picking the second loaded skin recolours
        // it to 0xFF212121 in the already open activity, without recreating it.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        SkinProvider provider = ThemeManager.getInstance().getSkinProvider();
        ThemeManager.getInstance().setCurrentSkin(provider.loadSkins(activity).get(1));
        assertEquals(0xFF212121, title.getCurrentTextColor());
        // Clearing the ThemeManager singleton forces it to be rebuilt. The rebuilt instance
        // reports LIGHT_ID, which shows the choice was saved and not held only in memory.
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        assertEquals(SkinProvider.LIGHT_ID, ThemeManager.getInstance().getSkin().getId());
    }
}
