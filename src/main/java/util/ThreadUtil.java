/*
 * Singleton wrapper around one Handler on the main looper, so that post, postDelayed and remove
 * can queue runnables for the main thread, or drop them, from any thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final ThreadUtil INSTANCE = new ThreadUtil();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ThreadUtil getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Drops only those posts of this runnable that have not run yet.
     */
    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
