/*
 * Drives the playback service under Robolectric without real system delivery. The shared
 * AudioController singleton is started or paused, and settle pumps the main looper until the
 * controller reaches the wanted state. settle then hands each service start the app queued to one
 * MusicPlayService, built from the first such Intent. Notification buttons are fired by replaying
 * the Intents saved in their PendingIntents. The test checks that the service is not running after
 * a pause, that playing brings up a notification with the song's title and artist, that a
 * noisy-audio broadcast pauses, that buttons 2 and 1 skip and toggle, and that button 3 stops the
 * service.
 */
package com.prisario.music.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.audio.AudioController;
import testutil.Songs;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until settle finds a queued service start, so last() and press() may only be used
     * after playback has started once.
     */
    private MusicPlayService service;

    private void settle(boolean playing) {
        // The loop ends either when isPlaying matches or after 5 seconds; a timeout does not fail
        // here, the assertions that follow do.
        long deadline = System.currentTimeMillis() + 5000;
        do {
            // do-while idles the looper at least once even when the state already matches, so work
            // posted by the last call still runs.
            ShadowLooper.idleMainLooper();
        } while (AudioController.getInstance().isPlaying() != playing && System.currentTimeMillis() < deadline);
        Intent intent;
        // getNextStartedService removes each Intent it returns, so this drains the queue and stops
        // at null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // Only the first Intent builds the service, and create() runs its onCreate; later
                // Intents go to the same instance.
                service = Robolectric.buildService(MusicPlayService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    private Notification last() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private String text(String key) {
        return last().extras.getCharSequence(key).toString();
    }

    private String press(int button, boolean playing) {
        // The shadow's saved Intent is what the button's PendingIntent would send, so passing it
        // to onStartCommand stands for a tap; the result is action 1's title, which the test reads
        // as the play/pause toggle.
        service.onStartCommand(shadowOf(last().actions[button].actionIntent).getSavedIntent(), 0, 2);
        settle(playing);
        return last().actions[1].title.toString();
    }

    @Test
    public void notificationShownWhilePlaying_buttonsDriveThePlayer() {
        Music a = Songs.add("Morning", "Alice", "Days", 60000);
        Music b = Songs.add("Evening", "Bob", "Days", 60000);
        // The service comes up only when playing starts.
        AudioController.getInstance().pauseWithoutSlide();
        settle(false);
        assertFalse(MusicPlayService.isRunning());
        AudioController.getInstance().setMusicAndPlay(Arrays.asList(a, b), 0);
        settle(true);
        assertTrue(MusicPlayService.isRunning());
        assertEquals("Morning", text(Notification.EXTRA_TITLE));
        assertEquals("Alice", text(Notification.EXTRA_TEXT));
        assertEquals("Pause", last().actions[1].title.toString());

        // Audio becoming noisy pauses; the receiver was set up when the service came up.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle(false);
        assertEquals("Play", last().actions[1].title.toString());

        // Button 2 moves from Morning to Evening and plays, so the toggle flips back to Pause.
        assertEquals("Pause", press(2, true));
        assertEquals("Evening", text(Notification.EXTRA_TITLE));
        assertEquals("Play", press(1, false));

        // Button 3 is expected to stop playback, drop the foreground notification and stop the
        // service itself.
        service.onStartCommand(shadowOf(last().actions[3].actionIntent).getSavedIntent(), 0, 3);
        settle(false);
        assertFalse(MusicPlayService.isRunning());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
