/*
 * Wraps one Music so that an operation task can handle it as OperationData, passing on the song's
 * own path.
 */
package operation;

import com.prisario.music.entity.Music;

import model.OperationData;

public class MusicOperationData implements OperationData {
    private final Music music;

    public MusicOperationData(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getPath() {
        return music.getPath();
    }
}
