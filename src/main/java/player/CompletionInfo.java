/*
 * Carries how playback of one song ended: the song, an error code, and two flags that tell the
 * receiver whether to wait before the next song and whether to skip this one.
 */
package player;

import com.prisario.music.entity.Music;

// errorType: 0 finished, 1 missing file, 2 bad format, 3 player died (prepare it again).
public class CompletionInfo {
    private final Music music;
    private final int errorType;
    private final boolean delayNext, skip;

    public CompletionInfo(Music music, int errorType, boolean delayNext, boolean skip) {
        this.music = music;
        this.errorType = errorType;
        this.delayNext = delayNext;
        this.skip = skip;
    }

    /**
     * Every code other than 0 counts as an error, including values outside the listed ones.
     */
    public boolean isError() {
        return errorType != 0;
    }

    public boolean shouldDelayNext() {
        return delayNext;
    }

    public boolean shouldSkip() {
        return skip;
    }

    public Music getMusic() {
        return music;
    }

    public int getErrorType() {
        return errorType;
    }
}
