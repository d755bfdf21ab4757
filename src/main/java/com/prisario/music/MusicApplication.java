/*
 * Sets up process-wide singletons at app start: the shared context first, then the activity
 * tracker, which then gets a playback-state listener.
 */
package com.prisario.music;

import android.app.Application;

import app.audio.PlaybackStateListener;
import util.ActivityTracker;
import util.AppContext;

public class MusicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        ActivityTracker.getInstance().init(this);
        ActivityTracker.getInstance().addListener(new PlaybackStateListener());
    }
}
