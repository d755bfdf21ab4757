/*
 * Static helpers for the playback screens that format counts and times, find a track in a list,
 * and supply the seek icons and step sizes.
 */
package app.audio;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.util.List;
import java.util.Locale;

import free.download.mp3.audio.music.R;

public final class PlaybackUtil {
    public static String getCountString(Context context, int stringRes, int count) {
        return context.getString(stringRes, count);
    }

    public static int indexOf(List<Music> musics, Music music) {
        // Returns -1 when the list or the track is null; otherwise List.indexOf, which matches by
        // equals.
        return musics == null || music == null ? -1 : musics.indexOf(music);
    }

    public static String formatDuration(long ms) {
        // Negative input clamps to zero. For example, 3,725,000 ms gives 3725 s, which is at least
        // 3600, so it prints 1:02:05, while 65,000 ms prints 1:05.
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static String formatTime(int ms) {
        return formatDuration(ms);
    }

    public static int getForwardIcon() {
        return R.drawable.playback_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.playback_backward;
    }

    public static int getForwardStep() {
        return 10000;
    }

    public static int getBackwardStep() {
        return -10000;
    }
}
