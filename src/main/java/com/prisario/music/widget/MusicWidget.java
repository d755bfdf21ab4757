/*
 * Builds the widget's views from the AudioController's current song and playing state each time
 * the base class updates it. The buttons carry pending commands for MusicPlayService, so no
 * playback logic runs in the widget.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
        // A song that is not valid counts as nothing playing: the title shows the no-music text
        // and the artist is blank.
        boolean empty = !music.isValid();
        boolean playing = controller.isPlaying();
        // A new RemoteViews is built on every update, so every field below has to be set again
        // each time.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        views.setTextViewText(R.id.widget_music_title, empty ? context.getString(R.string.no_music_playing) : music.getTitle());
        views.setTextViewText(R.id.widget_music_artist, empty ? "" : music.getArtist());
        // The icon and the accessibility label both follow the play state and show what a tap will
        // do: pause while playing, play otherwise.
        views.setImageViewResource(R.id.widget_music_play_pause, playing ? R.drawable.np_pause : R.drawable.np_play);
        views.setContentDescription(R.id.widget_music_play_pause, context.getString(playing ? R.string.screens_pause : R.string.screens_play));
        // Each button gets a PendingIntent from MusicPlayService.command for a named action.
        views.setOnClickPendingIntent(R.id.widget_music_previous, MusicPlayService.command(context, "ACTION_PREVIOUS", true));
        views.setOnClickPendingIntent(R.id.widget_music_play_pause, MusicPlayService.command(context, "ACTION_PLAY_PAUSE", true));
        views.setOnClickPendingIntent(R.id.widget_music_next, MusicPlayService.command(context, "ACTION_NEXT", true));
        // Request code 0, with flags taken from PreferenceUtil.
        views.setOnClickPendingIntent(R.id.widget_music_info, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PreferenceUtil.getPendingIntentFlags()));
        return views;
    }
}
