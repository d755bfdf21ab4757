package listener;

import com.prisario.music.entity.Music;

public interface MusicStateListener {
    void onPlayModeChanged();

    void onMusicChanged(Music music);

    void onMusicListChanged();

    void onEvent(Object event);

    void onPlayStateChanged(boolean playing);

    void onProgressChanged(int position);
}
