/*
 * Events a player reports to its listener: a song ending, a song becoming ready, play or pause,
 * and progress.
 */
package player;

import com.prisario.music.entity.Music;

public interface PlaybackCallback {
    void onCompleted(CompletionInfo info);

    void onMusicPrepared(Music music);

    void onPlayStateChanged(boolean playing);

    void onProgressChanged(int position, int duration);
}
