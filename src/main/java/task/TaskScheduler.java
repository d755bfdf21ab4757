/*
 * PENDING maps each tag to its current wrapper. postDelayed and cancel swap or drop that entry
 * under its lock and remove the old wrapper from the main-thread handler.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Delayed tasks keyed by tag, run on the main thread; a new post under a tag replaces the pending one. */
public final class TaskScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    public static void postDelayed(final String tag, final Runnable task, long delayMs) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    // A wrapper no longer mapped to its tag, because it was replaced or cancelled,
                    // returns without running its task.
                    if (PENDING.get(tag) != this) return;
                    PENDING.remove(tag);
                }
                // Runs outside the lock, so the task can post or cancel tags without holding it.
                task.run();
            }
        };
        synchronized (PENDING) {
            Runnable old = PENDING.put(tag, wrapper);
            if (old != null) HANDLER.removeCallbacks(old);
        }
        HANDLER.postDelayed(wrapper, delayMs);
    }

    public static void cancel(String tag) {
        synchronized (PENDING) {
            Runnable old = PENDING.remove(tag);
            if (old != null) HANDLER.removeCallbacks(old);
        }
    }
}
