/*
 * Keeps PlaybackSession's song id in step with playback. A song change with a new id stores that
 * id and saves play records. Progress while the id is -1 takes the current song's id from
 * AudioController.
 */
package observer;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.audio.PlayRecordManager;
import app.audio.PlaybackSession;

// Progress after a stop (which ended the session) ties the session to the current song again.
public class PlaybackObserver {
    private static final PlaybackObserver instance = new PlaybackObserver();

    public static PlaybackObserver getInstance() {
        return instance;
    }

    public void onMusicChanged(Music music) {
        PlaybackSession session = PlaybackSession.getInstance();
        // A null song or an unchanged id does nothing, so repeated change callbacks save only
        // once.
        if (music != null && music.getId() != session.getMusicId()) {
            session.setMusicId(music.getId());
            PlayRecordManager.getInstance().save();
        }
    }

    public void onProgress(int position) {
        PlaybackSession session = PlaybackSession.getInstance();
        if (session.getMusicId() == -1) {
            session.setMusicId(AudioController.getInstance().getCurrentMusic().getId());
        }
    }
}
