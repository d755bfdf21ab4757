/*
 * Keeps an in-memory map from keys to objects, synchronized on the class, so callers can hand
 * values to each other; nothing is written to storage. Also picks PendingIntent flags:
 * FLAG_IMMUTABLE plus FLAG_UPDATE_CURRENT from API 23, and FLAG_UPDATE_CURRENT alone on earlier
 * versions.
 */
package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class PreferenceUtil {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    public static synchronized Object get(String key, boolean remove) {
        // With remove set to true, the value is taken out of the map, so a second read returns
        // null.
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }

    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
