/*
 * Immutable event carrying one Music for listeners; it holds no other data.
 */
package event;

import com.prisario.music.entity.Music;

public class MusicUpdateEvent {
    private final Music music;

    public MusicUpdateEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
