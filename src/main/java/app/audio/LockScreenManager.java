/*
 * Holds a single lock-screen on/off flag. A real change asks a running MusicPlayService to refresh
 * its notification, and setting the same value again sends nothing.
 */
package app.audio;

import com.prisario.music.service.MusicPlayService;

import util.ActivityTracker;

public class LockScreenManager {
    private static final LockScreenManager instance = new LockScreenManager();
    private boolean enabled;

    public static LockScreenManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (MusicPlayService.isRunning()) {
                MusicPlayService.sendCommand(ActivityTracker.getInstance().getApplication(), "ACTION_UPDATE_NOTIFICATION");
            }
        }
    }
}
