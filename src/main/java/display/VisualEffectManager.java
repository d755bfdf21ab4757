/*
 * Singleton wrapper over the "visual_effect_enabled" setting in SettingManager; the effect counts
 * as enabled until false is stored.
 */
package display;

import helper.SettingManager;

public class VisualEffectManager {
    private static final VisualEffectManager instance = new VisualEffectManager();

    public static VisualEffectManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return SettingManager.getInstance().getBoolean("visual_effect_enabled", true);
    }

    public void setEnabled(boolean enabled) {
        SettingManager.getInstance().putBoolean("visual_effect_enabled", enabled);
    }
}
