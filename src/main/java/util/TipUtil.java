/*
 * Shows the theme tip toast the first time it is called, or on every call when always is true,
 * recording in SettingManager that the tip was shown.
 */
package util;

import android.app.Activity;
import android.widget.Toast;

import free.download.mp3.audio.music.R;
import helper.SettingManager;

/** The theme screen's hint, shown once ever unless asked for again. */
public final class TipUtil {
    private static final String KEY_SHOWN = "theme_tip_shown";

    public static void showTip(Activity activity, boolean always) {
        SettingManager settings = SettingManager.getInstance();
        if (always || !settings.getBoolean(KEY_SHOWN, false)) {
            // The flag is set even when always forces the tip, so a forced showing also counts
            // toward the once-only rule.
            settings.putBoolean(KEY_SHOWN, true);
            Toast.makeText(activity, R.string.theme_tip, Toast.LENGTH_LONG).show();
        }
    }
}
