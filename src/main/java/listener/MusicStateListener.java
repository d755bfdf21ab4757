/*
 * Playback callbacks with empty default bodies, so an implementer overrides only the ones it
 * needs; onEvent accepts any object.
 */
package listener;

import com.prisario.music.entity.Music;

public interface MusicStateListener {
    default void onPlayModeChanged() {
    }

    default void onMusicChanged(Music music) {
    }

    default void onMusicListChanged() {
    }

    default void onEvent(Object event) {
    }

    default void onPlayStateChanged(boolean playing) {
    }

    default void onProgressChanged(int position) {
    }
}
