package player;

import com.prisario.music.entity.Music;

/**
 * How PlaybackEngine reports back; every call arrives on the main thread.
 */
public interface PlaybackCallback {
    void onCompleted(CompletionInfo info);

    void onMusicPrepared(Music music);

    void onPlayStateChanged(boolean playing);

    void onProgressChanged(int position, int duration);
}
