/*
 * One process-wide receiver that pauses the player when audio becomes noisy, registered for that
 * single action on one context at a time. The tracking is by context identity, so registering
 * again on the same context is skipped, and unregistering with any other context does nothing.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.audio.AudioController;

public class ReceiverManager extends BroadcastReceiver {
    private static final ReceiverManager instance = new ReceiverManager(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final String action;
    private Context registeredOn;

    protected ReceiverManager(String action) {
        this.action = action;
    }

    public static ReceiverManager getInstance() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The player is paused only if it is playing, so the event changes nothing while it is
        // already paused.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
    }

    public void register(Context context) {
        // Keyed by the Application, so a new one (as each test makes) registers afresh.
        if (registeredOn != context) {
            context.registerReceiver(this, new IntentFilter(action));
            registeredOn = context;
        }
    }

    public void unregister(Context context) {
        // Only the context it was registered on can unregister it, and afterwards the next
        // register call registers again.
        if (registeredOn == context) {
            context.unregisterReceiver(this);
            registeredOn = null;
        }
    }
}
