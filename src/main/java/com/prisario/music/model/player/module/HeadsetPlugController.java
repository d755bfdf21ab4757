package com.prisario.music.model.player.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.audio.AudioController;
import util.ActivityTracker;

/**
 * Pauses playback when a wired headset is unplugged. The sticky plug state delivered on
 * registration is ignored.
 */
public class HeadsetPlugController {
    private static final HeadsetPlugController instance = new HeadsetPlugController();
    private Context registeredOn;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast() && intent.getIntExtra("state", -1) == 0
                    && AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
            }
        }
    };

    public static HeadsetPlugController getInstance() {
        return instance;
    }

    public void register() {
        Context context = ActivityTracker.getInstance().getApplication();
        if (registeredOn == context) {
            return;
        }
        unregister();
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registeredOn = context;
    }

    public void unregister() {
        if (registeredOn != null) {
            registeredOn.unregisterReceiver(receiver);
            registeredOn = null;
        }
    }
}
