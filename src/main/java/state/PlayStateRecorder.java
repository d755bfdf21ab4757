/*
 * Tracks globally whether playback is on and when, in elapsed realtime, it last changed.
 */
package state;

import android.os.SystemClock;

public final class PlayStateRecorder {
    private static boolean playing;
    private static long since;

    public static synchronized void setPlaying(boolean value) {
        if (playing != value) {
            since = SystemClock.elapsedRealtime();
        }
        playing = value;
    }
}
