package helper;

import android.os.SystemClock;

/** A fast-click guard: one accepted click per 500 ms. */
public final class ClickUtil {
    private static final long INTERVAL_MS = 500;
    private static long lastClick = -INTERVAL_MS;

    private ClickUtil() {
    }

    /** True when the click may go ahead. */
    public static synchronized boolean check() {
        long now = SystemClock.elapsedRealtime();
        // A clock that did not move on (same instant, or a reset clock) is no fast second click.
        if (now > lastClick && now - lastClick < INTERVAL_MS) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
