package app.audio;

import com.prisario.music.entity.Music;

import java.util.List;

import data.MusicSetManager;
import database.DatabaseExecutor;
import helper.SettingManager;

/**
 * Play records in storage: play counts and last-played times (the recently played and most played
 * sets read them), the saved queue and the last song with its position for the next start.
 */
public class PlayRecordManager {
    private static final PlayRecordManager instance = new PlayRecordManager();

    public static PlayRecordManager getInstance() {
        return instance;
    }

    public void recordPlay(Music music) {
        final int id = music.getId();
        DatabaseExecutor.execute(() -> MusicSetManager.getInstance().recordPlay(id));
    }

    public void saveLastPlay(int musicId, int position) {
        SettingManager.getInstance().saveLastPlayData(musicId, position);
    }

    /**
     * Main thread: the queue is read here and written on the database thread.
     */
    public void save() {
        AudioController controller = AudioController.getInstance();
        final List<Music> queue = controller.getMusicList(false);
        saveLastPlay(controller.getCurrentMusic().getId(), controller.getPlayerPosition());
        DatabaseExecutor.execute(() -> MusicSetManager.getInstance().saveQueue(queue));
    }
}
