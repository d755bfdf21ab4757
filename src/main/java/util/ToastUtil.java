/*
 * Shows short or custom-length toasts from a string or a string resource, from any thread. Every
 * overload ends in the private show, which prefers the application context and makes sure the
 * toast is shown on the main thread.
 */
package util;

import android.content.Context;
import android.widget.Toast;

import task.TaskExecutor;

public final class ToastUtil {
    public static void show(Context context, int res) {
        show(context, context.getString(res), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int res, int duration) {
        show(context, context.getString(res), duration);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, final String text, final int duration) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = () -> Toast.makeText(app, text, duration).show();
        // On the main thread the toast shows at once; on any other thread it is posted through
        // ThreadUtil's main-looper handler.
        if (TaskExecutor.isMainThread()) {
            r.run();
        } else {
            ThreadUtil.getInstance().post(r);
        }
    }
}
