package playlist;

import helper.SettingManager;
import playset.PlaySetEvent;

/**
 * The sound-effect set in use while playing (an equalizer preset group); type -1 means none. It
 * is kept in memory and written to the settings by persist().
 */
public class PlayingSetManager {
    private static final String KEY_TYPE = "playing_set_type";
    private static PlayingSetManager instance;
    private PlaySet currentSet;

    public static synchronized PlayingSetManager getInstance() {
        if (instance == null) {
            instance = new PlayingSetManager();
            instance.currentSet = new PlaySet(SettingManager.getInstance().getInt(KEY_TYPE, -1));
        }
        return instance;
    }

    public PlaySet getCurrentSet() {
        return currentSet;
    }

    public void setCurrentSet(int type) {
        currentSet = new PlaySet(type);
    }

    public void persist() {
        SettingManager.getInstance().putInt(KEY_TYPE, currentSet.getType());
    }

    public static class PlaySet implements PlaySetEvent.PlaySet {
        private final int type;

        public PlaySet(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
