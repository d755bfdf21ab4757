/*
 * Reads and writes app settings in the private "settings" SharedPreferences file through one
 * shared instance. Each getter fetches the preferences through the application context and returns
 * the given default when the key is missing. Each setter writes its change asynchronously with
 * apply. Named accessors wrap fixed keys, and some keys are built from a set id so each set keeps
 * its own value.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

public class SettingManager {
    private static final SettingManager INSTANCE = new SettingManager();

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than held, so AppContext must already have a context when any
     * setting is used.
     */
    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /**
     * All values go into one editor and one apply; values that are not Boolean, Integer or Float,
     * such as a String or a Long, are skipped without notice.
     */
    public void saveAll(Map<String, Object> values) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
        }
        editor.apply();
    }

    public int[] getLastPlayData() {
        int id = getInt("last_music_id", -1);
        // An id of -1 yields null; otherwise the result is {song id, position}, with position
        // defaulting to 0.
        return id == -1 ? null : new int[]{id, getInt("last_position", 0)};
    }

    public void saveLastPlayData(int musicId, int position) {
        // Both keys go into one edit, so the id and the position are written together.
        prefs().edit().putInt("last_music_id", musicId).putInt("last_position", position).apply();
    }

    public int getPlayMode() {
        return getInt("play_mode", 0);
    }

    public void setPlayMode(int mode) {
        putInt("play_mode", mode);
    }

    public float getSpeed() {
        return getFloat("speed", 1f);
    }

    public void saveSpeed(float speed) {
        putFloat("speed", speed);
    }

    // the pitch, saved under the key "volume"
    public float getPitch() {
        return getFloat("volume", 1f);
    }

    public void savePitch(float pitch) {
        putFloat("volume", pitch);
    }

    public boolean isPlayOnSelect() {
        return getBoolean("play_on_select", true);
    }

    public boolean isFadeEnabled() {
        return getBoolean("fade_enabled", true);
    }

    public boolean isLockScreenEnabled() {
        return getBoolean("lock_screen", true);
    }

    public boolean isShowPlayGuide() {
        return getBoolean("show_play_guide", true);
    }

    public void setShowPlayGuide(boolean show) {
        putBoolean("show_play_guide", show);
    }

    public float getLyricTextSize() {
        return getFloat("lyric_text_size", 18f);
    }

    public void setLyricTextSize(float size) {
        putFloat("lyric_text_size", size);
    }

    public int getLyricTextColor() {
        return getInt("lyric_text_color", 0xFFFFD54F);
    }

    public void setLyricTextColor(int color) {
        putInt("lyric_text_color", color);
    }

    public boolean isFloatingButtonEnabled(int setId) {
        // The key depends on the set; for example, set -2 reads fab_-2, and an unset key counts as
        // enabled.
        return getBoolean("fab_" + setId, true);
    }

    public int getViewMode(int setId) {
        // Built per set the same way as the floating button key; sets with no saved mode read 0.
        return getInt("view_mode_" + setId, 0);
    }

    public void setViewMode(int setId, int mode) {
        putInt("view_mode_" + setId, mode);
    }

    public boolean isDriveRemind() {
        return getBoolean("drive_remind", true);
    }

    public void setDriveRemind(boolean remind) {
        putBoolean("drive_remind", remind);
    }

    public boolean isSkipThemeScroll() {
        return getBoolean("skip_theme_scroll", false);
    }

    public void setSkipThemeScroll(boolean skip) {
        putBoolean("skip_theme_scroll", skip);
    }

    public int getVisualizerType() {
        return getInt("visualizer_type", 0);
    }

    public void setVisualizerType(int type) {
        putInt("visualizer_type", type);
    }
}
