/*
 * Keeps one process-wide current play set, a wrapper around an integer type, read from settings
 * when the class loads (-1 if nothing is stored). setCurrentSet only replaces the object in
 * memory; only persist writes the type back, so the next load sees the last persisted type.
 */
package playlist;

import helper.SettingManager;
import playset.PlaySetEvent;

public class PlayingSetManager {
    private static final String KEY_TYPE = "playing_set_type";
    private static final PlayingSetManager instance = new PlayingSetManager();
    private PlaySet currentSet = new PlaySet(SettingManager.getInstance().getInt(KEY_TYPE, -1));

    public static PlayingSetManager getInstance() {
        return instance;
    }

    public PlaySet getCurrentSet() {
        return currentSet;
    }

    public void setCurrentSet(int type) {
        // A new PlaySet is made on each call, so holders of the old object keep the old type.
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
