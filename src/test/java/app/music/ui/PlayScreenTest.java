/*
 * Drives the full-screen player, its lyric and settings dialogs and the queue screen against the
 * shared AudioController. play() resets the player, adds songs through the Songs helper and starts
 * one; openPlayer() turns the first-run guide off before opening MusicPlayActivity. After each
 * click, press or open, the paused main looper is advanced by a fixed amount of simulated time
 * through idle(). waitFor instead polls in real time while running any looper tasks already due.
 * Settings are read back through SettingManager and library state through MusicSetManager.
 */
package app.music.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import app.audio.AudioController;
import com.prisario.music.activity.*;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import data.MusicSetManager;
import visualizer.VisualizerManager;
import dialog.*;
import drag.ItemMoveListener;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import java.io.FileWriter;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;
import playmode.PlayMode;
import testutil.Songs;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    private AudioController player;
    private MusicPlayActivity activity;
    private View root;

    // TestMusicApplication gives each test a fresh player; it plays once its saved queue is loaded.
    private List<Music> play(int count, int index) throws Exception {
        player = AudioController.getInstance();
        MainActivityTest.freshPlayer();
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < count; i++)
            songs.add(Songs.add("Song " + i, "Artist", "Album", 60000));
        player.setMusicAndPlay(songs, index);
        // The short idle lets queued playback work run before callers inspect the player.
        idle(10);
        return songs;
    }

    private void openPlayer() {
        SettingManager.getInstance().setShowPlayGuide(false);
        activity = open(MusicPlayActivity.class, null);
        root = activity.getWindow().getDecorView();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(10);
        return activity;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(10);
    }

    /**
     * Sends a down and then an up at the view's centre, with ms of simulated time between them, so
     * any callbacks posted on the down get that long to run.
     */
    private static void press(View view, long ms) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            idle(action == MotionEvent.ACTION_DOWN ? ms : 0);
        }
    }

    /**
     * Searches only the manager's direct fragments and fails with the class name when none
     * matches. Nested dialogs need their parent's child manager, as with AddToPlaylistDialog and
     * CommonDialog.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError(type.getSimpleName());
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Fires a toolbar menu item and returns the view of the dialog fragment it shows.
     */
    private View menu(int item, Class<? extends Fragment> type) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle(10);
        return shown(type).getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Each call pops one recorded start, so consecutive calls read the starts in the order they
     * happened.
     */
    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Advances the main looper's simulated clock by ms and runs every task that falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls in real time for up to five seconds, with a zero idle each round to run tasks already
     * due.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < deadline);
            idle(0);
            Thread.sleep(5);
        }
    }

    @Test
    public void opensFromMiniPlayerAndShowsTheGuideOnce() throws Exception {
        // Granted so that the visualizer, which needs RECORD_AUDIO on Android, can be created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        play(3, 1);
        MainActivity main = open(MainActivity.class, null);
        click(main.getWindow().getDecorView(), R.id.mini_player);
        // The mini-player click only records the intent; the player screen is built from that
        // intent, and its title must be the playing Song 1.
        activity = open(MusicPlayActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Song 1", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        FragmentManager fragments = activity.getSupportFragmentManager();
        click(fragments.findFragmentByTag("GuideFragment").getView(), R.id.gide_button);
        assertNull(fragments.findFragmentByTag("GuideFragment"));
        // Dismissing the guide stores the flag, so the next open shows no guide fragment.
        assertFalse(SettingManager.getInstance().isShowPlayGuide());
        activity = open(MusicPlayActivity.class, null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GuideFragment"));

        // The visualizer's wave frames reach the content page: the current cover pulses with them.
        ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.getStaticField(VisualizerManager.class, "visualizer"));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] wave) {
                Arrays.fill(wave, (byte) 255);
                return Visualizer.SUCCESS;
            }
        });
        // The scale is read without idling, so the frame has to reach the cover during
        // triggerDataCapture.
        visualizer.triggerDataCapture();
        ViewGroup pager = activity.findViewById(R.id.music_play_pager);
        float scale = 0;
        // Pager pages carry their Music as a tag, and only the current song's page is measured.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (player.getCurrentMusic().equals(pager.getChildAt(i).getTag()))
                scale = pager.getChildAt(i).findViewById(R.id.music_play_pager_item_image).getScaleX();
        assertTrue(scale > 1f);
    }

    @Test
    public void lyricFollowsPagesFlipAndHeaderAndMenuDialogsWork() throws Exception {
        try (FileWriter lrc = new FileWriter(play(1, 0).get(0).getPath().replace(".mp3", ".lrc"))) {
            // Lines sit at 0 s, at 5.5 s, and at both 10 s and 20 s; the ti header has no time
            // stamp.
            lrc.write("[ti:x]\n[00:00.00]One\n[00:05.50]Two\n[00:10.00][00:20.00]Three\n");
        }
        openPlayer();
        ViewFlipper flipper = activity.findViewById(R.id.music_play_flipper);
        LyricView lyric = activity.findViewById(R.id.music_play_lrc);
        player.seekTo(6000, false);
        idle(1000);
        // 6 s falls between the 5.5 s and 10 s stamps, so Two is current on both lyric views.
        assertEquals("Two", lyric.getContentDescription());
        assertEquals("Two", activity.findViewById(R.id.music_play_pager_item_lrc).getContentDescription());
        player.seekTo(21000, false);
        idle(1000);
        // Counting One, Two and the two Three stamps in order, 21 s lands on the fourth entry,
        // which is index 3.
        assertEquals(3, lyric.getCurrentIndex());

        // On the cover page these two buttons start JYEffectActivity and ActivityEffectGroup;
        // after the flip to the lyric page, the same ids open AddToPlaylistDialog and
        // LyricSettingsDialog.
        click(root, R.id.music_play_lrc_setting);
        click(root, R.id.music_play_lrc_search);
        assertEquals(JYEffectActivity.class.getName(), started());
        assertEquals(ActivityEffectGroup.class.getName(), started());
        // The small lyric view and the cover image both flip to child 1, and the full lyric view
        // flips back to 0.
        click(flipper, R.id.music_play_pager_item_lrc);
        assertEquals(1, flipper.getDisplayedChild());
        click(flipper, R.id.music_play_lrc);
        assertEquals(0, flipper.getDisplayedChild());
        click(flipper, R.id.music_play_pager_item_image);
        assertEquals(1, flipper.getDisplayedChild());
        click(root, R.id.music_play_lrc_search);
        find(shown(PlayContentFragment.class).getChildFragmentManager(), AddToPlaylistDialog.class);
        click(root, R.id.music_play_lrc_setting);
        LyricSettingsDialog settings = shown(LyricSettingsDialog.class);
        ((ViewGroup) settings.getView().findViewById(R.id.lyric_settings_colors)).getChildAt(2).performClick();
        // Size progress 10 is expected to give 22 sp, converted to pixels with scaledDensity.
        settings.onProgressChanged(settings.getView().findViewById(R.id.lyric_settings_size), 10, true);
        assertEquals(LyricSettingsDialog.COLORS[2], lyric.getCurrentTextColor());
        assertEquals(22 * activity.getResources().getDisplayMetrics().scaledDensity, lyric.getTextSize(), 0.01f);

        View adjust = menu(R.id.menu_lyric_offset, LyricAdjustDialog.class);
        View title = adjust.findViewById(R.id.lyric_adjust_title);
        // A tap on forward moves the offset by 0.1 s.
        press(adjust.findViewById(R.id.lrc_time_forward), 0);
        assertEquals("Lyric offset : +0.1s", text(title));
        // Holding back for 650 ms, starting from +0.1 s, ends at -0.3 s, a net change of 0.4 s.
        press(adjust.findViewById(R.id.lrc_time_back), 650);
        assertEquals("Lyric offset : -0.3s", text(title));
        idle(1600);
        // The offset is stored in milliseconds, -300 for -0.3 s, and is polled from the library.
        waitFor(() -> MusicSetManager.getInstance().searchMusics("Song 0").get(0).getLyricOffset() == -300);
        click(adjust, R.id.lrc_time_undo);
        assertEquals("Lyric offset : Reset", text(title));
        // Undo resets both the title and the playing song's offset to zero.
        assertEquals(0, player.getCurrentMusic().getLyricOffset());
        click(menu(R.id.menu_lyric_feedback, LyricFeedbackDialog.class), R.id.lyric_feedback_2);
        assertToast(R.string.lyric_feedback_succeed);

        View gain = menu(R.id.menu_replay_gain, ReplayGainPreampDialog.class);
        ((SeekBar) gain.findViewById(R.id.with_tag_seek)).setProgress(75);
        ((SeekBar) gain.findViewById(R.id.without_tag_seek)).setProgress(30);
        click(gain, R.id.dialog_button_ok);
        SettingManager prefs = SettingManager.getInstance();
        assertEquals(7.5f, prefs.getFloat("preamp_with_tag", 0), 0.01f);
        assertEquals(-6f, prefs.getFloat("preamp_without_tag", 0), 0.01f);
        // The MediaPlayer sits two fields deep: in the field named player of the object held in
        // the controller's own player field.
        MediaPlayer media = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "player"), "player");
        for (int progress : new int[]{5, 1}) {
            View fade = menu(R.id.menu_fade_duration, VolumeFadeDialog.class);
            ((SeekBar) fade.findViewById(R.id.fade_duration_seek)).setProgress(progress);
            click(fade, R.id.dialog_confirm);
            player.seekTo(500, false);
            idle(500);
            // Fade progress 5 is stored as 4000 ms and progress 1 as 0, which means no fade.
            assertEquals(progress == 5 ? 4000 : 0, prefs.getInt("fade_duration", -1));
            // 1 s into a 4 s fade-in the volume is low; without a fade it is the -6 dB preamp
            assertEquals(progress == 5 ? 0 : 0.5f, shadowOf(media).getLeftVolume(), 0.1f);
        }

        player.clearMusic();
        // With the queue cleared, the lyric-page search button shows a toast instead of the
        // playlist dialog.
        click(root, R.id.music_play_lrc_search);
        assertToast(R.string.list_is_empty);
    }

    @Test
    public void controlsPlaySkipSeekSetModesAndTempo() throws Exception {
        // Turns on the forward and backward buttons that are clicked further down.
        SettingManager.getInstance().putBoolean("show_forward_backward", true);
        List<Music> songs = play(5, 2);
        openPlayer();
        View count = activity.findViewById(R.id.control_count);
        // Index 2 of five songs is shown one-based, as 3/5.
        assertEquals("3/5", text(count));
        TextView total = activity.findViewById(R.id.music_play_total_time);
        String shown = text(total);
        // An update event for an unrelated song, id 99, must not change the total time on display.
        player.notifyListeners(new event.MusicUpdateEvent(new Music(99)));
        assertEquals(shown, text(total));
        click(root, R.id.control_play_pause);
        assertFalse(player.isPlaying());
        click(root, R.id.control_play_pause);
        assertTrue(player.isPlaying());
        click(root, R.id.control_next);
        assertEquals("4/5", text(count));
        click(root, R.id.control_previous);
        assertEquals(songs.get(2), player.getCurrentMusic());

        // A tap at the bar's centre seeks to roughly half of the 60 s song, hence the window from
        // 20 s to 40 s.
        press(activity.findViewById(R.id.music_play_progress), 0);
        int dragged = player.getPlayerPosition();
        assertTrue(dragged > 20000 && dragged < 40000);
        click(root, R.id.control_forward);
        // Forward and backward jump by 10 s, and the 200 ms tolerance covers playback moving on
        // during the idle.
        assertEquals(dragged + 10000, player.getPlayerPosition(), 200);
        click(root, R.id.control_backward);
        assertEquals(dragged, player.getPlayerPosition(), 200);

        click(root, R.id.control_mode_random);
        assertEquals(PlayMode.SHUFFLE, player.getPlayMode().getKind());
        click(root, R.id.control_mode_loop);
        // The loop button leaves shuffle, whichever repeat kind it picks.
        assertTrue(player.getPlayMode().getKind() != PlayMode.SHUFFLE);
        click(root, R.id.control_favourite);
        assertTrue(player.getCurrentMusic().isFavorite());
        player.clearMusic();
        // On an empty queue the favourite button shows a toast instead of changing a song.
        click(root, R.id.control_favourite);
        assertToast(R.string.list_is_empty);

        click(root, R.id.music_play_tempo);
        TempoDialog tempo = shown(TempoDialog.class);
        View view = tempo.getView();
        SeekBar pitch = view.findViewById(R.id.popup_seek_pitch), speed = view.findViewById(R.id.popup_seek_speed);
        tempo.onProgressChanged(pitch, 18, true);
        tempo.onProgressChanged(speed, 15, true);
        // Pitch progress 18 gives 2^(6/12), six semitones up, so progress 12 is the unshifted
        // pitch; speed progress 15 gives 1.5.
        assertEquals(Math.pow(2, 6 / 12.0), player.getPitch(), 0.001);
        assertEquals(1.5f, player.getSpeed(), 0.001f);
        click(view, R.id.popup_refresh_speed);
        click(view, R.id.popup_refresh_pitch);
        assertEquals(1f, player.getSpeed() * player.getPitch(), 0.001f);
        // Both reset buttons return to neutral: pitch 12 plus speed 10 gives the expected sum of
        // 22, with speed times pitch at 1.
        assertEquals(22, speed.getProgress() + pitch.getProgress());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    public void queuePlaysRemovesReordersSavesAndClears() throws Exception {
        List<Music> songs = play(4, 0);
        QueueListActivity host = open(QueueListActivity.class, null);
        QueueListDialog queue = find(host.getSupportFragmentManager(), QueueListDialog.class);
        View view = queue.getView();
        // Both header actions must end inside the window, and their labels must fit the width left
        // after padding, measured with the view's text paint.
        for (int id : new int[]{R.id.current_list_delete, R.id.current_list_close}) {
            TextView action = view.findViewById(id);
            int[] at = new int[2];
            action.getLocationInWindow(at);
            assertTrue(at[0] + action.getWidth() <= view.getRootView().getWidth());
            assertTrue(action.getPaint().measureText(text(action)) <= action.getWidth() - action.getTotalPaddingLeft() - action.getTotalPaddingRight());
        }
        RecyclerView list = view.findViewById(R.id.recyclerview);
        // Tapping row 2 plays songs[2].
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(10);
        assertEquals(songs.get(2), player.getCurrentMusic());
        click(list.findViewHolderForAdapterPosition(0).itemView, R.id.remove);
        assertEquals(songs.subList(1, 4), player.getMusicList(false));
        // songs[0] is removed, so the playing songs[2] moves to index 1 and the label reads (2/3).
        assertEquals("(2/3)", text(view.findViewById(R.id.position)));
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 2);
        // After the adapter moves entry 0 to position 2, songs[3] is expected first in the
        // player's list.
        assertEquals(songs.get(3), player.getMusicList(false).get(0));

        click(view, R.id.current_list_add);
        // The add button only records the start, so ActivityPlaylistSelect is built from that
        // intent; the playlist it creates must hold the queue in its current order.
        ActivityPlaylistSelect select = open(ActivityPlaylistSelect.class, shadowOf(host).getNextStartedActivity());
        View add = find(select.getSupportFragmentManager(), AddToPlaylistDialog.class).getView();
        ((TextView) add.findViewById(R.id.add_playlist_name)).setText("Queue");
        click(add, R.id.add_playlist_create);
        MusicSetManager sets = MusicSetManager.getInstance();
        waitFor(() -> sets.getPlaylists(false).size() == 1);
        assertEquals(player.getMusicList(false), sets.getMusicList(sets.getPlaylists(false).get(0)));

        idle(600);
        click(view, R.id.current_list_delete);
        // The clear confirmation is nested in the queue dialog, so it is found through that
        // dialog's child manager.
        CommonDialog clear = find(queue.getChildFragmentManager(), CommonDialog.class);
        assertEquals("Clear the queue", text(clear.getView().findViewById(R.id.dialog_title)));
        click(clear.getView(), R.id.dialog_button_ok);
        assertEquals(0, player.getQueueSize());
        // Confirming empties the player's queue and dismisses the confirmation, and close then
        // finishes the host activity.
        assertFalse(clear.isAdded());
        click(view, R.id.current_list_close);
        assertTrue(host.isFinishing());
    }
}
