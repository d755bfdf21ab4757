package state;

import android.os.SystemClock;

/**
 * Records when playback last started or stopped, and the listening time it adds up to.
 */
public final class PlayStateRecorder {
    private static boolean playing;
    private static long since;
    private static long totalPlayed;

    private PlayStateRecorder() {
    }

    public static synchronized void setPlaying(boolean value) {
        long now = SystemClock.elapsedRealtime();
        if (playing && !value) {
            totalPlayed += now - since;
        }
        if (playing != value) {
            since = now;
        }
        playing = value;
    }

    public static synchronized long getTotalPlayed() {
        return totalPlayed + (playing ? SystemClock.elapsedRealtime() - since : 0);
    }
}
