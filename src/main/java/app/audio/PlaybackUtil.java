package app.audio;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.util.List;
import java.util.Locale;

import free.download.mp3.audio.music.R;

public final class PlaybackUtil {
    private static final int STEP_MS = 10000;

    private PlaybackUtil() {
    }

    public static String getCountString(Context context, int stringRes, int count) {
        return context.getString(stringRes, count);
    }

    public static int indexOf(List<Music> musics, Music music) {
        return musics == null || music == null ? -1 : musics.indexOf(music);
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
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
        return STEP_MS;
    }

    public static int getBackwardStep() {
        return -STEP_MS;
    }
}
