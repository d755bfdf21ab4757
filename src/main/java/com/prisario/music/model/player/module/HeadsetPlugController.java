/*
 * Process-wide receiver for headset-plug broadcasts, registered on the application from
 * ActivityTracker. It passes only a real unplug to ReceiverManager's handling.
 */
package com.prisario.music.model.player.module;

import android.content.Context;
import android.content.Intent;

import receiver.ReceiverManager;
import util.ActivityTracker;

public class HeadsetPlugController extends ReceiverManager {
    private static final HeadsetPlugController instance = new HeadsetPlugController();

    private HeadsetPlugController() {
        super(Intent.ACTION_HEADSET_PLUG);
    }

    public static HeadsetPlugController getInstance() {
        return instance;
    }

    // Only an unplug pauses; the sticky state sent on registration is ignored.
    @Override
    public void onReceive(Context context, Intent intent) {
        // State 1 (plugged in) is ignored, and so is a missing extra, which reads as -1.
        if (!isInitialStickyBroadcast() && intent.getIntExtra("state", -1) == 0) {
            super.onReceive(context, intent);
        }
    }

    public void register() {
        register(ActivityTracker.getInstance().getApplication());
    }

    public void unregister() {
        unregister(ActivityTracker.getInstance().getApplication());
    }
}
