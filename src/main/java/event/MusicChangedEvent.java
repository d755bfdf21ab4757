/*
 * Immutable event carrying one Music for listeners; it holds no other data.
 */
package event;

import com.prisario.music.entity.Music;

public class MusicChangedEvent {
    private final Music music;

    public MusicChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
