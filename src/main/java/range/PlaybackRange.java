/*
 * Fractions of a track, put in order and clamped to 0 to 1, turned into positions for a given
 * duration.
 */
package range;

public class PlaybackRange {
    private final float start, end;

    public PlaybackRange(float start, float end) {
        this.start = Math.max(0f, Math.min(start, end));
        this.end = Math.min(1f, Math.max(start, end));
    }

    public int getStart(int duration) {
        // For example, a start of 0.25 with a duration of 200000 gives 50000.
        return Math.round(start * duration);
    }

    public int getEnd(int duration) {
        return Math.round(end * duration);
    }
}
