/*
 * Robolectric tests that drive the AudioController singleton through playback, seeking, next and
 * previous in order and shuffled, song completion, the sleep timer, a missing file, favourites,
 * speed and pitch, queue edits, and restoring state after a restart. Songs are registered through
 * Songs, and each test starts from a fresh controller made by clearing the singleton field by
 * reflection. Time moves only when the main looper is idled, so positions and timers advance
 * inside idle or waitUntil.
 */
package app.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import data.MusicSetManager;
import database.DatabaseExecutor;
import helper.SettingManager;
import playmode.PlayMode;
import testutil.Songs;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    private AudioController controller;
    private Music a, b, c;

    @Before
    public void setUp() throws Exception {
        a = Songs.add("Alpha", "Ann", "One", 60000);
        b = Songs.add("Beta", "Bob", "One", 60000);
        c = Songs.add("Gamma", "Cid", "Two", 60000);
        // A new controller for each test keeps one test's queue and play state out of the next.
        controller = restart();
    }

    private static AudioController restart() throws Exception {
        // Clearing the private static instance makes getInstance build a new controller.
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        AudioController fresh = AudioController.getInstance();
        // The loaded flag is polled until it is true, with the main looper idled between checks.
        waitUntil(() -> fresh.loaded);
        return fresh;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 5 seconds of real time, idling the main looper each round so posted work
        // runs, and fails with "timed out" when that time runs out.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private static void idle(long ms) {
        // Advances the looper's simulated clock by ms, running each task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Music current() {
        return controller.getCurrentMusic();
    }

    private void play(int index, Music... musics) {
        controller.setMusicAndPlay(Arrays.asList(musics), index);
        // Idling 10 ms lets work posted when playback starts run before the assertions.
        idle(10);
    }

    @Test
    public void playsPausesResumesAndSeeks() {
        play(1, a, b, c);
        assertEquals(b, current());
        assertTrue(controller.isPlaying());
        // 3000 ms of looper time must move the position by at least 2500, which allows for some
        // lag at start-up.
        idle(3000);
        assertTrue(controller.getPlayerPosition() >= 2500);

        controller.pause();
        assertFalse(controller.isPlaying());
        idle(2000);
        // The position read here must stay unchanged over the next 3000 ms, which shows the pause
        // holds.
        int paused = controller.getPlayerPosition();
        idle(3000);
        assertEquals(paused, controller.getPlayerPosition());

        controller.playOrPause();
        assertTrue(controller.isPlaying());
        idle(2000);
        assertTrue(controller.getPlayerPosition() > paused);

        controller.pauseWithoutSlide();
        controller.seekTo(20000, false);
        // From 20000, the backward step lands on 10000 and the forward step returns to 20000, so
        // each step is 10000 ms here.
        controller.seekBy(PlaybackUtil.getBackwardStep(), false);
        assertEquals(10000, controller.getPlayerPosition());
        controller.seekBy(PlaybackUtil.getForwardStep(), false);
        assertEquals(20000, controller.getPlayerPosition());
        // Seeking 25000 back from 20000 stops at 0 instead of going negative.
        controller.seekBy(-25000, false);
        assertEquals(0, controller.getPlayerPosition());
    }

    @Test
    public void nextAndPreviousInOrderAndShuffled() {
        // REPEAT_ALL with 0 as the second value plays in list order, as the assertions below
        // check.
        controller.setPlayMode(PlayMode.create(PlayMode.REPEAT_ALL, 0));
        play(0, a, b, c);
        controller.playNext();
        assertEquals(b, current());
        controller.playNext();
        assertEquals(c, current());
        // Two previous calls from c step back to a, and playback is still running after idling.
        controller.previous();
        controller.previous();
        assertEquals(a, current());
        idle(10);
        assertTrue(controller.isPlaying());

        // Shuffled: each song once per round, and previous walks the same order back.
        controller.setPlayMode(PlayMode.create(0, 1));
        List<Music> order = new ArrayList<>();
        order.add(current());
        controller.playNext();
        order.add(current());
        controller.playNext();
        order.add(current());
        assertEquals(3, new HashSet<>(order).size());
        controller.previous();
        assertEquals(order.get(1), current());
    }

    @Test
    public void finishedSongMovesOnAndSleepTimerPausesAtItsEnd() throws Exception {
        // Songs of 3000 ms let the test reach a song's end, and the end of the sleep timer, within
        // a few seconds of looper time.
        Music shortA = Songs.add("ShortA", "Ann", "Three", 3000);
        Music shortB = Songs.add("ShortB", "Bob", "Three", 3000);
        controller.setPlayMode(PlayMode.create(PlayMode.REPEAT_ALL, 0));
        play(0, shortA, shortB, c);
        // After 3500 ms, shortA has ended and playback has moved on to shortB.
        idle(3500);
        assertEquals(shortB, current());
        assertTrue(controller.isPlaying());
        // The finished song counts as played: recently played and most played read it.
        waitUntil(() -> MusicSetManager.getInstance().getMusicList(new MusicSet(-3)).contains(shortA));
        assertTrue(MusicSetManager.getInstance().getMusicList(new MusicSet(-11)).contains(shortA));

        // Enabling the timer and then cancelling it must leave playback running.
        controller.enableSleepTimer();
        controller.cancelSleepTimer();
        idle(10);
        assertTrue(controller.isPlaying());
        // With the timer on, playback stops when shortB ends instead of moving on to c.
        controller.enableSleepTimer();
        idle(3500);
        assertEquals(shortB, current());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void missingFileIsSkippedWithToast() {
        Music gone = Songs.add("Gone", "Nobody", "Four", 60000);
        // Deleting the song's file before playing it makes the controller hit a missing file.
        assertTrue(new File(gone.getPath()).delete());
        play(0, gone, b);
        // The toast names the missing song by its title.
        assertEquals("File not found: Gone", ShadowToast.getTextOfLatestToast());
        // After 2100 ms of looper time, the queue has moved on to b and is playing.
        idle(2100);
        assertEquals(b, current());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void favouriteSpeedPitchAndQueueEdits() throws Exception {
        Music d = Songs.add("Delta", "Dan", "Two", 60000);
        play(0, a, b);
        // Turning the favourite on returns true. The list for MusicSet(1) is polled until the
        // write shows a, and the second toggle leaves that list empty.
        assertTrue(controller.toggleFavorite(current()));
        assertTrue(current().isFavorite());
        waitUntil(() -> MusicSetManager.getInstance().getMusicList(new MusicSet(1)).contains(a));
        controller.toggleFavorite(current());
        waitUntil(() -> MusicSetManager.getInstance().getMusicList(new MusicSet(1)).isEmpty());

        // setSpeed with true stores 1.5 in settings; setPitch with false leaves the stored pitch
        // at 1 while the player uses 2, as the reads below show.
        controller.setSpeed(1.5f, true);
        controller.setPitch(AudioEffectManager.progressToPitch(1f), false);
        assertEquals(1.5f, controller.getSpeed(), 0.001f);
        assertEquals(2f, controller.getPitch(), 0.001f);
        assertEquals(1.5f, SettingManager.getInstance().getSpeed(), 0.001f);
        assertEquals(1f, SettingManager.getInstance().getPitch(), 0.001f);
        AudioEffectManager.StereoLevel level = AudioEffectManager.getStereoLevel();
        // The stereo level reads speed 1.5 back as a progress of 0.75.
        assertEquals(0.75f, level.getSpeedProgress(), 0.001f);
        assertEquals(1f, level.getPitchProgress(), 0.001f);
        assertTrue(controller.isPlaying());

        controller.appendMusic(c);
        idle(10);
        assertEquals("1 songs added to the queue", ShadowToast.getTextOfLatestToast());
        // appendMusic put c at the end, and appendMusicToNext puts d right after the current song
        // a, which gives a, d, b, c.
        controller.appendMusicToNext(d);
        assertEquals(Arrays.asList(a, d, b, c), controller.getMusicList(false));

        // Removing a song that is not playing keeps a as the current song.
        controller.removeMusic(b);
        assertEquals(Arrays.asList(a, d, c), controller.getMusicList(false));
        assertEquals(a, current());
        // Removing the current song at index 0 makes the next song, d, current, and playback
        // continues.
        controller.removeMusicAt(0);
        assertEquals(d, current());
        idle(10);
        assertTrue(controller.isPlaying());

        // Swapping indexes 0 and 1 in [d, c] moves the current index along with d, to 1.
        controller.swapMusic(0, 1);
        assertEquals(Arrays.asList(c, d), controller.getMusicList(false));
        assertEquals(1, controller.getCurrentIndex());

        controller.clearMusic();
        assertEquals(0, controller.getQueueSize());
        // After clearing, getCurrentMusic still returns an object, whose id is -1, and playback
        // stops.
        assertEquals(-1, current().getId());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void lastSongAndPositionRestoredAfterRestart() throws Exception {
        play(1, a, b, c);
        // Position 12000 on b is set and playback is paused before the play record is saved.
        controller.seekTo(12000, false);
        controller.pauseWithoutSlide();
        PlayRecordManager.getInstance().save();
        // A task queued on DatabaseExecutor after the save counts the latch down, and the test
        // waits up to 5 seconds for it before restarting.
        CountDownLatch saved = new CountDownLatch(1);
        DatabaseExecutor.execute(saved::countDown);
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        // The new controller reads back the queue, the current song b and position 12000, and
        // stays paused until play is called.
        AudioController restarted = restart();
        assertEquals(Arrays.asList(a, b, c), restarted.getMusicList(false));
        assertEquals(b, restarted.getCurrentMusic());
        idle(10);
        assertEquals(12000, restarted.getPlayerPosition());
        assertFalse(restarted.isPlaying());
        restarted.play();
        idle(1000);
        assertTrue(restarted.getPlayerPosition() > 12000);
    }
}
