/*
 * Saves listening data: play counts and the queue are written through DatabaseExecutor, while the
 * last song and position go straight to SettingManager.
 */
package app.audio;

import com.prisario.music.entity.Music;

import java.util.List;

import data.MusicSetManager;
import database.DatabaseExecutor;
import helper.SettingManager;

public class PlayRecordManager {
    private static final PlayRecordManager instance = new PlayRecordManager();

    public static PlayRecordManager getInstance() {
        return instance;
    }

    public void recordPlay(Music music) {
        int id = music.getId();
        // Only the int id is captured, so the queued task holds no reference to the Music.
        DatabaseExecutor.execute(() -> MusicSetManager.getInstance().recordPlay(id));
    }

    public void save() {
        AudioController controller = AudioController.getInstance();
        // Read here on the main thread, written on the database thread.
        List<Music> queue = controller.getMusicList(false);
        // A current song is required, and its id and the player position are saved before the
        // queue write is queued.
        SettingManager.getInstance().saveLastPlayData(controller.getCurrentMusic().getId(), controller.getPlayerPosition());
        DatabaseExecutor.execute(() -> MusicSetManager.getInstance().saveQueue(queue));
    }
}
