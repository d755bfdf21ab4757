package com.prisario.music;

import app.audio.AudioController;

import com.prisario.music.service.MusicPlayService;

/**
 * Robolectric uses this instead of MusicApplication in tests: each test gets a fresh app, so the playback
 * singleton and the service's running flag (set once per process on a device) are dropped before the app starts.
 */
public class TestMusicApplication extends MusicApplication {
    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field instance = AudioController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            java.lang.reflect.Field running = MusicPlayService.class.getDeclaredField("running");
            running.setAccessible(true);
            running.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
