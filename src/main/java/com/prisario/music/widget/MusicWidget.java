package com.prisario.music.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import app.audio.AudioController;
import free.download.mp3.audio.music.R;
import util.PreferenceUtil;

// The 4x1 widget: the song's title and artist, and previous, play/pause and next buttons; the text opens the app.
public class MusicWidget extends BaseAppWidget {

    @Override
    protected RemoteViews createViews(Context context) {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean empty = music == null || music.getId() == -1;
        boolean playing = controller.isPlaying();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        views.setTextViewText(R.id.widget_music_title, empty ? context.getString(R.string.no_music_playing) : music.getTitle());
        views.setTextViewText(R.id.widget_music_artist, empty ? "" : music.getArtist());
        views.setImageViewResource(R.id.widget_music_play_pause, playing ? R.drawable.np_pause : R.drawable.np_play);
        views.setContentDescription(R.id.widget_music_play_pause, context.getString(playing ? R.string.screens_pause : R.string.screens_play));
        views.setOnClickPendingIntent(R.id.widget_music_previous, command(context, "ACTION_PREVIOUS"));
        views.setOnClickPendingIntent(R.id.widget_music_play_pause, command(context, "ACTION_PLAY_PAUSE"));
        views.setOnClickPendingIntent(R.id.widget_music_next, command(context, "ACTION_NEXT"));
        views.setOnClickPendingIntent(R.id.widget_music_info, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PreferenceUtil.getPendingIntentFlags()));
        return views;
    }

    // The service goes to the foreground on every command, so it may be started from here.
    private static PendingIntent command(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        int flags = PreferenceUtil.getPendingIntentFlags();
        return Build.VERSION.SDK_INT >= 26 ? PendingIntent.getForegroundService(context, action.hashCode(), intent, flags)
                : PendingIntent.getService(context, action.hashCode(), intent, flags);
    }
}
