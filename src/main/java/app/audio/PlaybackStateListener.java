/*
 * Reacts to activity-state events. Some events refresh, and gaining or losing the first activity
 * or running service starts or tears down the media session, lock screen, headset and receiver
 * registrations. Every event then updates the playing indicator and forwards the state to
 * StateDispatcher.
 */
package app.audio;

import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.service.MusicPlayService;

import playlist.PlayingSetManager;

import util.ActivityTracker;

import indicator.PlayingIndicator;

import lifecycle.StateDispatcher;

import refresh.RefreshManager;

import helper.SettingManager;

import receiver.ReceiverManager;

public class PlaybackStateListener implements ActivityTracker.StateListener {
    /**
     * Previous value of service-running (0 or 1) plus the activity count; it starts at 0.
     */
    private int lastState;

    @Override
    public void onStateChanged(ActivityTracker.State state) {
        boolean shouldPulse = false;
        switch (state.getEvent()) {
            case 1:
            case 7:
            case 8:
                RefreshManager.getInstance().refresh();
                break;
            case 5:
                // Event 5 with no resumed activity schedules a restart.
                if (state.getResumedCount() == 0) {
                    AudioController.getInstance().scheduleRestart();
                }
                // The indicator shows only when no activity is resumed but at least one is
                // started, for example resumed 0 and started 1.
                shouldPulse = (state.getResumedCount() < 1 && state.getStartedCount() > 0);
                PlayingIndicator.getInstance().setVisible(shouldPulse);
                StateDispatcher.getInstance().dispatch(state);
                return;

            // Event 6 only re-evaluates the lifecycle transition below.
            case 6:
                break;

            default:
                shouldPulse = (state.getResumedCount() < 1 && state.getStartedCount() > 0);
                PlayingIndicator.getInstance().setVisible(shouldPulse);
                StateDispatcher.getInstance().dispatch(state);
                return;
        }
        // Only the 0-to-1 and 1-to-0 transitions act. A jump such as 0 to 2 skips setup, and 2 to
        // 1 skips teardown.
        int newState = (MusicPlayService.isRunning() ? 1 : 0) + state.getActivityCount();
        if (lastState == 0 && newState == 1) {
            MediaSessionManager.getInstance().start();
            LockScreenManager.getInstance().setEnabled(SettingManager.getInstance().isLockScreenEnabled());
            HeadsetPlugController.getInstance().register();
            ReceiverManager.getInstance().register(ActivityTracker.getInstance().getApplication());
        } else if (lastState == 1 && newState == 0) {
            LockScreenManager.getInstance().setEnabled(false);
            HeadsetPlugController.getInstance().unregister();
            MediaSessionManager.getInstance().stop();
            MediaSessionManager.getInstance().release();
            ReceiverManager.getInstance().unregister(ActivityTracker.getInstance().getApplication());
            PlayingSetManager.getInstance().persist();
            PlayRecordManager.getInstance().save();
        }
        lastState = newState;
        shouldPulse = (state.getResumedCount() < 1 && state.getStartedCount() > 0);
        PlayingIndicator.getInstance().setVisible(shouldPulse);
        StateDispatcher.getInstance().dispatch(state);
    }
}
