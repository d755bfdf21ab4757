/*
 * Playback service that shows the media notification, turns its button taps into AudioController
 * calls and keeps a static running flag that sendCommand reads. Every command except exit runs its
 * action, then re-posts the notification through startForeground and updates MediaSessionManager,
 * so both show the controller's state after the action. onCreate sets the flag, creates the
 * low-importance channel on API 26+ and tells ActivityTracker; exit and onDestroy clear it.
 */
package com.prisario.music.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.audio.LockScreenManager;
import app.audio.MediaSessionManager;
import free.download.mp3.audio.music.R;
import util.ActivityTracker;
import util.PreferenceUtil;

public class MusicPlayService extends Service {
    private static final String CHANNEL_ID = "playback";

    /**
     * Static, so it reflects the service's state for the whole process.
     */
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    // While the service is down only an update while playing starts it.
    public static void sendCommand(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        if (running) {
            // While running, any action reaches onStartCommand through a plain start.
            context.startService(intent);
        } else if ("ACTION_UPDATE_NOTIFICATION".equals(action) && AudioController.getInstance().isPlaying()) {
            // Started as a foreground service; onStartCommand then calls startForeground through
            // showNotification, as the platform requires.
            ContextCompat.startForegroundService(context, intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notify_channel), NotificationManager.IMPORTANCE_LOW));
        }
        ActivityTracker.getInstance().onServiceStateChanged(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // String.valueOf turns a null intent or action into "null", which falls through the switch
        // and only refreshes the notification; switching on a null String would throw.
        String action = String.valueOf(intent == null ? null : intent.getAction());
        AudioController controller = AudioController.getInstance();
        switch (action) {
            case "ACTION_EXIT":
            // This action stops the service without calling stopWithExit.
            case "opraton_action_exit":
                running = false;
                stopForeground(true);
                stopSelf();
                // The service is already down, so the controller's stop sends no exit back.
                if ("ACTION_EXIT".equals(action)) {
                    controller.stopWithExit(true);
                }
                return START_NOT_STICKY;
            case "ACTION_PREVIOUS":
                controller.previous();
                break;
            case "ACTION_PLAY_PAUSE":
                controller.playOrPause();
                break;
            case "ACTION_NEXT":
                controller.playNext();
                break;
        }
        // Also reached by actions the switch does not name, such as ACTION_UPDATE_NOTIFICATION.
        showNotification(controller);
        return START_NOT_STICKY;
    }

    private void showNotification(AudioController controller) {
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        // The fixed id 1 makes each call replace the same notification, and setOnlyAlertOnce keeps
        // those updates silent.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_music)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(LockScreenManager.getInstance().isEnabled()
                        ? NotificationCompat.VISIBILITY_PUBLIC : NotificationCompat.VISIBILITY_PRIVATE)
                .addAction(R.drawable.ic_notify_previous, getString(R.string.screens_previous), command(this, "ACTION_PREVIOUS", false))
                .addAction(playing ? R.drawable.ic_notify_pause : R.drawable.ic_notify_play,
                        getString(playing ? R.string.screens_pause : R.string.screens_play), command(this, "ACTION_PLAY_PAUSE", false))
                .addAction(R.drawable.ic_notify_next, getString(R.string.screens_next), command(this, "ACTION_NEXT", false))
                .addAction(R.drawable.ic_notify_exit, getString(R.string.notify_exit), command(this, "ACTION_EXIT", false))
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        getPackageManager().getLaunchIntentForPackage(getPackageName()), PreferenceUtil.getPendingIntentFlags()))
                .build());
        // The session gets the same music and playing state as the notification, plus the player
        // position.
        MediaSessionManager.getInstance().update(music, playing, controller.getPlayerPosition());
    }

    // foreground: on API 26+ the intent may start the service, which goes to the foreground on every command but exit.
    public static PendingIntent command(Context context, String action, boolean foreground) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        int flags = PreferenceUtil.getPendingIntentFlags();
        // action.hashCode as the request code gives each action its own PendingIntent. The
        // foreground variant exists only from API 26; below it, or when foreground is false,
        // getService is used.
        return foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.getForegroundService(context, action.hashCode(), intent, flags)
                : PendingIntent.getService(context, action.hashCode(), intent, flags);
    }

    @Override
    public void onDestroy() {
        running = false;
        ActivityTracker.getInstance().onServiceStateChanged(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is only started.
        return null;
    }
}
