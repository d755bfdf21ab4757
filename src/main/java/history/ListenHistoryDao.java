/*
 * Saves playback progress sparingly. A position is stored with the session's song id only when a
 * song is set and the position differs by at least 10000 ms from the last saved one in either
 * direction, as with 25000 after 12000.
 */
package history;

import app.audio.PlaybackSession;
import helper.SettingManager;

public class ListenHistoryDao {
    private static final ListenHistoryDao instance = new ListenHistoryDao();

    public static ListenHistoryDao getInstance() {
        return instance;
    }

    public void onProgress(int position) {
        PlaybackSession session = PlaybackSession.getInstance();
        if (session.getMusicId() != -1 && Math.abs(position - session.getSavedPosition()) >= 10000) {
            session.setSavedPosition(position);
            SettingManager.getInstance().saveLastPlayData(session.getMusicId(), position);
        }
    }
}
