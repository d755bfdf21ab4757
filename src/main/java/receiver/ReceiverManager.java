package receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.audio.AudioController;

/**
 * The app-wide receivers that live while playback state is set up: audio becoming noisy (the
 * output switching back to the speaker) pauses playback.
 */
public class ReceiverManager {
    private static final ReceiverManager instance = new ReceiverManager();
    private Application registeredOn;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
            }
        }
    };

    public static ReceiverManager getInstance() {
        return instance;
    }

    public void register(Application application) {
        if (registeredOn == application) {
            return;
        }
        if (registeredOn != null) {
            unregister(registeredOn);
        }
        application.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        registeredOn = application;
    }

    public void unregister(Application application) {
        if (registeredOn == application) {
            application.unregisterReceiver(noisyReceiver);
            registeredOn = null;
        }
    }
}
