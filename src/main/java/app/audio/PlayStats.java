/*
 * Counts how long the current song has actually been heard, and records one play once that time
 * passes a threshold.
 */
package app.audio;

import com.prisario.music.entity.Music;

public class PlayStats {
    private Music music;
    private long listened;
    private int lastPosition = -1;
    private boolean recorded;

    public void onMusicStart(Music music, long playedDuration) {
        this.music = music;
        listened = playedDuration;
        lastPosition = -1;
        recorded = false;
    }

    public void onProgress(int position, int duration) {
        int delta = position - lastPosition;
        // Progress comes about once a second; a bigger jump is a seek.
        if (lastPosition >= 0 && delta > 0 && delta <= 2500) {
            listened += delta;
        }
        lastPosition = position;
        // The threshold is half the song, capped at 30 s and never under 1 s: a 3-minute song
        // needs 30 s, a 40-second song 20 s and a 1-second song 1 s.
        if (!recorded && music != null && music.getId() > 0
                && listened >= Math.min(30000, Math.max(duration, 2000) / 2)) {
            recorded = true;
            PlayRecordManager.getInstance().recordPlay(music);
        }
    }
}
