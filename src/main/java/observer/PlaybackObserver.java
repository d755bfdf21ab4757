package observer;

import com.prisario.music.entity.Music;

import app.audio.PlayRecordManager;
import app.audio.PlaybackSession;

/**
 * Keeps the saved play record current: a new current song saves the queue and the song at once,
 * so they survive the process being killed; progress is remembered for the next save.
 */
public class PlaybackObserver {
    private static final PlaybackObserver instance = new PlaybackObserver();

    public static PlaybackObserver getInstance() {
        return instance;
    }

    public void onMusicChanged(Music music) {
        PlaybackSession session = PlaybackSession.getInstance();
        if (music != null && music.getId() != session.getMusicId()) {
            session.setMusicId(music.getId());
            PlayRecordManager.getInstance().save();
        }
    }

    public void onProgress(int position) {
        PlaybackSession.getInstance().setPosition(position);
    }
}
