package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import task.TaskExecutor;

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

    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public static boolean isMainThread() {
        return TaskExecutor.isMainThread();
    }

    public static Executor getExecutor() {
        return TaskExecutor.getExecutor();
    }
}
