/*
 * Puts an activity's window into full screen by adding the fullscreen window flag.
 */
package util;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowUtil {
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
