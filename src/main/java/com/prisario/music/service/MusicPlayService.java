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

/**
 * Keeps playback in the foreground with a notification showing the current song and previous,
 * play/pause, next and exit buttons. Commands: "ACTION_UPDATE_NOTIFICATION" redraws it,
 * "opraton_action_exit" takes it down; the buttons send the ACTION_* below.
 */
public class MusicPlayService extends Service {
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    private static final String ACTION_UPDATE = "ACTION_UPDATE_NOTIFICATION";
    private static final String ACTION_EXIT_SERVICE = "opraton_action_exit";
    static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    static final String ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE";
    static final String ACTION_NEXT = "ACTION_NEXT";
    static final String ACTION_EXIT = "ACTION_EXIT";

    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * While the service is down only an update while playing starts it; an exit then is moot.
     */
    public static void sendCommand(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        if (running) {
            context.startService(intent);
        } else if (ACTION_UPDATE.equals(action) && AudioController.getInstance().isPlaying()) {
            ContextCompat.startForegroundService(context, intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notify_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        ActivityTracker.getInstance().onServiceStateChanged(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if (ACTION_EXIT_SERVICE.equals(action) || ACTION_EXIT.equals(action)) {
            running = false;
            stopForeground(true);
            stopSelf();
            // The exit button also stops playback; the service is already down, so the
            // controller's stop sends no exit back.
            if (ACTION_EXIT.equals(action)) {
                controller.stopWithExit(true);
            }
            return START_NOT_STICKY;
        }
        if (ACTION_PREVIOUS.equals(action)) {
            controller.previous();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        }
        showNotification(controller);
        return START_NOT_STICKY;
    }

    private void showNotification(AudioController controller) {
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_music)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(LockScreenManager.getInstance().isEnabled()
                        ? NotificationCompat.VISIBILITY_PUBLIC : NotificationCompat.VISIBILITY_PRIVATE)
                .addAction(R.drawable.ic_notify_previous, getString(R.string.notify_previous), command(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.ic_notify_pause : R.drawable.ic_notify_play,
                        getString(playing ? R.string.notify_pause : R.string.notify_play), command(ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_notify_next, getString(R.string.notify_next), command(ACTION_NEXT))
                .addAction(R.drawable.ic_notify_exit, getString(R.string.notify_exit), command(ACTION_EXIT));
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        startForeground(NOTIFICATION_ID, builder.build());
        MediaSessionManager.getInstance().update(music, playing, controller.getPlayerPosition());
    }

    private PendingIntent command(String action) {
        Intent intent = new Intent(this, MusicPlayService.class).setAction(action);
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        running = false;
        ActivityTracker.getInstance().onServiceStateChanged(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
