package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
    private MusicPlayService service;

    private void settle(boolean playing) {
        long deadline = System.currentTimeMillis() + 5000;
        do {
            ShadowLooper.idleMainLooper();
        } while (AudioController.getInstance().isPlaying() != playing && System.currentTimeMillis() < deadline);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicPlayService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    private Notification.Action press(int button, boolean playing) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        service.onStartCommand(shadowOf(n.actions[button].actionIntent).getSavedIntent(), 0, 2);
        settle(playing);
        return shadowOf(service).getLastForegroundNotification().actions[1];
    }

    @Test
    public void notificationShownWhilePlaying_buttonsDriveThePlayer() {
        Music a = Songs.add("Morning", "Alice", "Days", 60000);
        Music b = Songs.add("Evening", "Bob", "Days", 60000);
        AudioController.getInstance().setMusicAndPlay(Arrays.asList(a, b), 0);
        settle(true);
        assertTrue(MusicPlayService.isRunning());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Morning", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Alice", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, n.actions.length);
        assertEquals("Pause", n.actions[1].title.toString());

        press(2, true);
        n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Evening", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play", press(1, false).title.toString());
        assertEquals("Pause", press(1, true).title.toString());

        // Audio becoming noisy (headphones out) pauses; the receiver was set up when the service came up.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle(false);
        assertEquals("Play", shadowOf(service).getLastForegroundNotification().actions[1].title.toString());

        press(3, false);
        assertFalse(MusicPlayService.isRunning());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
