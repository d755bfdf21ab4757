/*
 * Window helpers for an activity. enableImmersive hides the status and navigation bars in sticky
 * immersive mode with a stable layout. setKeepScreenOn sets or clears only the keep-screen-on
 * flag, because that flag is passed as the mask.
 */
package helper;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public final class WindowHelper {
    public static void enableImmersive(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setKeepScreenOn(Activity activity, boolean on) {
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.getWindow().setFlags(on ? flag : 0, flag);
    }
}
