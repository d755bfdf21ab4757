package helper;

import android.os.SystemClock;

public final class ClickUtil {
    private static final long INTERVAL_MS = 500;
    private static long lastClick = -INTERVAL_MS;

    public static synchronized boolean check() {
        long now = SystemClock.elapsedRealtime();
        // a clock that did not move on (or was reset) is no fast second click
        if (now > lastClick && now - lastClick < INTERVAL_MS) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
