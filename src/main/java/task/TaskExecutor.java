/*
 * Exposes one shared cached thread pool, which reuses idle threads, and a check comparing the
 * calling thread's looper with the main one.
 */
package task;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
