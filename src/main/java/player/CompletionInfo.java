package player;

import com.prisario.music.entity.Music;

/**
 * The end of a song: a normal finish, or an error of type 1 (missing file), 2 (bad format) or
 * 3 (the player died; prepare the same song again).
 */
public class CompletionInfo {
    public static final int ERROR_NOT_EXISTS = 1;
    public static final int ERROR_FORMAT = 2;
    public static final int ERROR_RETRY = 3;

    private final Music music;
    private final int errorType;
    private final boolean delayNext;
    private final boolean skip;

    private CompletionInfo(Music music, int errorType, boolean delayNext, boolean skip) {
        this.music = music;
        this.errorType = errorType;
        this.delayNext = delayNext;
        this.skip = skip;
    }

    public static CompletionInfo finished(Music music, boolean delayNext) {
        return new CompletionInfo(music, 0, delayNext, false);
    }

    public static CompletionInfo error(Music music, int errorType, boolean skip) {
        return new CompletionInfo(music, errorType, false, skip);
    }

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

    @Override
    public String toString() {
        return "CompletionInfo{music=" + (music == null ? null : music.getPath()) + ", errorType=" + errorType
                + ", delayNext=" + delayNext + ", skip=" + skip + "}";
    }
}
