/*
 * Covers screens opened from the main menu: the drive-mode reminder and drive mode, the
 * full-screen visualizer, the widget list and the music widget, and deleted songs. play() seeds
 * songs and starts playback on the fresh player. fromMenu() builds a MainActivity, fires a toolbar
 * item and returns the intent it started, which build() turns into the next activity. Each step
 * advances the Robolectric main looper. The service field holds one MusicPlayService, created from
 * the first widget command and reused for later commands in the same test.
 */
package com.prisario.music.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.*;
import android.media.audiofx.Visualizer;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.prisario.music.entity.*;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.SeekBar;
import com.prisario.music.widget.MusicWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import app.audio.*;
import visualizer.VisualizerManager;
import data.MusicSetManager;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import testutil.Songs;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * This stays null until the first widget press, which creates the service from that press's
     * intent.
     */
    private MusicPlayService service;

    // TestMusicApplication gives each test a fresh player; it plays once its saved queue is loaded
    static void play(int count, int index) throws Exception {
        MainActivityTest.freshPlayer();
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Songs are named "Song i" by "Artist i", all on album "Album" and each 60000 ms long.
            // For example, play(3, 1) starts "Song 1".
            songs.add(Songs.add("Song " + i, "Artist " + i, "Album", 60000));
        }
        // With count 0, nothing is queued, and the player is only waited on.
        if (count > 0) {
            AudioController.getInstance().setMusicAndPlay(songs, index);
        }
        idle(10);
    }

    static Intent fromMenu(int item) {
        // Each call builds a new MainActivity. The returned intent is null if the menu item
        // started nothing.
        MainActivity main = build(MainActivity.class, null);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle(10);
        return shadowOf(main).getNextStartedActivity();
    }

    static void starts(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Same polling as MainActivityTest.waitFor, except that each pass runs 5 ms of looper time.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(5);
            Thread.sleep(5);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ActivityDriveMode open() {
        Intent intent = fromMenu(R.id.menu_drive_mode);
        starts(ActivityDriveMode.class, intent);
        return build(ActivityDriveMode.class, intent);
    }

    /**
     * Returning the decor view lets a caller read the screen right after the click, as in the
     * next/previous checks.
     */
    static View click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(10);
        return a.getWindow().getDecorView();
    }

    @Test
    public void reminderWarnsUntilConfirmedThenDriveModeShowsAndControlsTheSong() throws Exception {
        play(3, 1);
        Intent intent = fromMenu(R.id.menu_drive_mode);
        starts(ActivityDriveRemind.class, intent);
        ActivityDriveRemind remind = build(ActivityDriveRemind.class, intent);
        // Cancel finishes the reminder and leaves the reminder setting on. Confirm starts drive
        // mode and turns the setting off.
        click(remind, R.id.drive_warning_cancel);
        assertTrue(remind.isFinishing());
        assertTrue(SettingManager.getInstance().isDriveRemind());
        remind = build(ActivityDriveRemind.class, intent);
        click(remind, R.id.drive_warning_confirm);
        starts(ActivityDriveMode.class, shadowOf(remind).getNextStartedActivity());
        assertFalse(SettingManager.getInstance().isDriveRemind());

        AudioController player = AudioController.getInstance();
        ActivityDriveMode a = open(); // the menu now goes straight to drive mode
        View v = a.getWindow().getDecorView();
        // Song 1 by Artist 1 is current, and the total time is 60000 ms formatted by PlaybackUtil.
        assertEquals("Song 1Artist 1" + PlaybackUtil.formatTime(60000), text(v, R.id.drive_mode_title)
                + text(v, R.id.drive_mode_artist) + text(v, R.id.music_play_total_time));
        // The forward button is hidden until the show_forward_backward setting is turned on.
        assertEquals(View.GONE, a.findViewById(R.id.drive_mode_forward).getVisibility());
        // A selected play/pause button means the song is playing. One click pauses playback and
        // clears the selection.
        assertTrue(a.findViewById(R.id.drive_mode_play_pause).isSelected());
        click(a, R.id.drive_mode_play_pause);
        assertFalse(player.isPlaying());
        assertFalse(a.findViewById(R.id.drive_mode_play_pause).isSelected());
        // Next moves from Song 1 to Song 2, and previous returns to Song 1.
        assertEquals("Song 2", text(click(a, R.id.drive_mode_next), R.id.drive_mode_title));
        assertEquals("Song 1", text(click(a, R.id.drive_mode_previous), R.id.drive_mode_title));

        SeekBar bar = a.findViewById(R.id.music_play_progress);
        long now = SystemClock.uptimeMillis();
        // A down/up pair at the bar's horizontal middle seeks to about half of 60000 ms. The
        // assertion allows 30000 ± 8000.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        idle(10);
        assertEquals(30000, player.getPlayerPosition(), 8000);

        // The mode is stepped one way and then back. If the kind is below 3, right adds one and
        // left restores it; otherwise left goes first. For example, kind 0 goes to 1 with right
        // and back to 0 with left.
        int kind = player.getPlayMode().getKind();
        click(a, kind < 3 ? R.id.drive_mode_right : R.id.drive_mode_left);
        assertEquals(kind < 3 ? kind + 1 : kind - 1, player.getPlayMode().getKind());
        click(a, kind < 3 ? R.id.drive_mode_left : R.id.drive_mode_right);
        assertEquals(kind, player.getPlayMode().getKind());

        // The song's favourite flag is set at once. The button's selected state is updated later,
        // which is why it is waited for.
        click(a, R.id.drive_mode_favorite);
        assertTrue(player.getCurrentMusic().isFavorite());
        waitFor(() -> a.findViewById(R.id.drive_mode_favorite).isSelected());
        click(a, R.id.drive_mode_queue);
        starts(QueueListActivity.class, shadowOf(a).getNextStartedActivity());

        // nothing playing, forward/backward on
        player.clearMusic();
        SettingManager.getInstance().putBoolean("show_forward_backward", true);
        ActivityDriveMode b = open();
        assertEquals(View.VISIBLE, b.findViewById(R.id.drive_mode_forward).getVisibility());
        click(b, R.id.drive_mode_favorite);
        toast(b, R.string.list_is_empty);
    }

    static void toast(Context context, int id) {
        assertEquals(context.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Draws the view into a bitmap and compares it with a new transparent bitmap of the same size,
     * so true means nothing was drawn. The view must have a non-zero width and height, or
     * createBitmap throws.
     */
    static boolean blank(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.sameAs(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerDrawsFramesWhilePlayingTapCyclesTheKeptTypeAndOutsideCloses() throws Exception {
        // RECORD_AUDIO is granted before the visualizer screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        play(1, 0);
        Intent intent = fromMenu(R.id.menu_visualizer);
        starts(ActivityVisualizerFull.class, intent);
        ActivityVisualizerFull activity = build(ActivityVisualizerFull.class, intent);
        idle(10);
        OpenGLVisualizer view = activity.visualizer;
        assertTrue(blank(view));
        // The capture object lives in VisualizerManager's static visualizer field, so its shadow
        // is reached by reflection. It is then given a source that fills every FFT byte with 90,
        // and triggerDataCapture delivers that frame, after which the view must draw something.
        ShadowVisualizer shadow = Shadow.extract(ReflectionHelpers.getStaticField(VisualizerManager.class, "visualizer"));
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 90);
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
        assertFalse(blank(view));

        // A tap moves the view to TYPE_MIRROR and stores it in the settings. Clicking the
        // glvisualizer_full area finishes the screen, and a newly built screen comes back with the
        // stored type.
        view.performClick();
        assertEquals(OpenGLVisualizer.TYPE_MIRROR, view.getType());
        assertEquals(OpenGLVisualizer.TYPE_MIRROR, SettingManager.getInstance().getVisualizerType());
        click(activity, R.id.glvisualizer_full);
        assertTrue(activity.isFinishing());
        assertEquals(OpenGLVisualizer.TYPE_MIRROR, build(ActivityVisualizerFull.class, intent).visualizer.getType());
    }

    // Clicks a widget button and runs the command its PendingIntent starts.
    private void press(ShadowAppWidgetManager widgets, int widget, int id, String action) {
        // Pending service starts are drained first, so the next recorded start comes from this
        // click.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedService() != null) {
            idle(1);
        }
        // The click fires the button's PendingIntent, which Robolectric records as a started
        // service.
        widgets.getViewFor(widget).findViewById(id).performClick();
        Intent command = app.getNextStartedService();
        assertEquals(action, command.getAction());
        if (service == null) {
            service = Robolectric.buildService(MusicPlayService.class, command).create().get();
        }
        // A recorded start is not delivered by itself, so the command is passed to the service by
        // hand.
        service.onStartCommand(command, 0, 1);
        idle(10);
    }

    @Test
    public void widgetListPinsTheWidgetOrShowsPagedTipsAndTheWidgetDrivesPlayback() throws Exception {
        play(2, 0);
        ActivityWidget activity = build(ActivityWidget.class, fromMenu(R.id.menu_widgets));
        idle(10);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row of the list is the music widget entry.
        assertEquals(activity.getString(R.string.screens_widget_music), text(item, R.id.widget_title));

        Application app = activity.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // When pinning is supported, a tap pins one MusicWidget and shows the success toast. The
        // 600 ms idle gives the pin request time to finish.
        widgets.setRequestPinAppWidgetSupported(true);
        item.performClick();
        idle(600);
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(app, MusicWidget.class)).length);
        toast(activity, R.string.dlg_add_widget_success);

        // When pinning is not supported, a paged tips dialog opens at page 1 with the left arrow
        // disabled. Going from page 1 to 4 takes three clicks, so the fourth click is ignored, and
        // the right arrow ends up disabled on page 4.
        widgets.setRequestPinAppWidgetSupported(false);
        item.performClick();
        idle(10);
        View tips = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(activity.getString(R.string.dlg_add_widget_tips_1), text(tips, R.id.tips));
        assertFalse(tips.findViewById(R.id.dialog_widget_left).isEnabled());
        for (int i = 0; i < 4; i++) {
            tips.findViewById(R.id.dialog_widget_right).performClick();
        }
        idle(10);
        assertEquals(activity.getString(R.string.dlg_add_widget_tips_4), text(tips, R.id.tips));
        assertFalse(tips.findViewById(R.id.dialog_widget_right).isEnabled());

        // createWidget inflates the widget layout through its provider. The widget shows the
        // current song, Song 0 by Artist 0.
        int id = widgets.createWidget(MusicWidget.class, R.layout.widget_music);
        View view = widgets.getViewFor(id);
        assertEquals("Song 0Artist 0", text(view, R.id.widget_music_title) + text(view, R.id.widget_music_artist));
        // The next command makes Song 1 current, but the widget's views keep the old title until
        // onUpdate runs.
        press(widgets, id, R.id.widget_music_next, "ACTION_NEXT");
        assertEquals("Song 1", AudioController.getInstance().getCurrentMusic().getTitle());
        // as the system's APPWIDGET_UPDATE would
        widgets.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[]{id});
        assertEquals("Song 1", text(widgets.getViewFor(id), R.id.widget_music_title));
        // Play/pause from the widget pauses the player.
        press(widgets, id, R.id.widget_music_play_pause, "ACTION_PLAY_PAUSE");
        assertFalse(AudioController.getInstance().isPlaying());
    }

    @Test
    public void deletedSongsAreRestoredOrTheirFilesDeleted() throws Exception {
        play(0, 0);
        MusicSetManager manager = MusicSetManager.getInstance();
        List<Music> songs = Arrays.asList(Songs.add("A", "X", "Gone", 60000), Songs.add("B", "X", "Gone", 60000), Songs.add("C", "X", "Gone", 60000));
        for (Music song : songs) {
            song.setDeleteState(0); // removed from the library, file kept
        }
        // Saving the changed delete state removes the three songs from the library, so they show
        // up on the deleted-songs screen.
        manager.updateMusics(songs);

        ActivityDeletedMusic activity = build(ActivityDeletedMusic.class, fromMenu(R.id.menu_deleted_songs));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so its item count is waited for.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        idle(10);
        // Restore with nothing selected only toasts select_musics_empty.
        click(activity, R.id.restore_deleted_music);
        toast(activity, R.string.select_musics_empty);

        // Selecting one row changes the toolbar title to the select_music text for 1. Restoring it
        // leaves 2 rows and puts 1 song back in the library once the dialog closes.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_item_select).performClick();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.select_music, 1), toolbar.getTitle().toString());
        click(activity, R.id.restore_deleted_music);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, manager.getMusicList(MusicSet.createAll()).size());

        // Select all picks the 2 remaining rows. Deleting their source files asks for confirmation
        // in the first fragment's dialog. Afterwards only the restored song's file still exists,
        // and the library still holds that 1 song.
        click(activity, R.id.main_info_selectall);
        assertEquals(activity.getString(R.string.select_musics, 2), toolbar.getTitle().toString());
        click(activity, R.id.delete_source_file);
        activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(1, songs.stream().filter(song -> new File(song.getPath()).exists()).count());
        assertEquals(1, manager.getMusicList(MusicSet.createAll()).size());
    }
}
