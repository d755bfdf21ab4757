package helper;

import android.app.Activity;

/**
 * Slide animation for opening (enter) and leaving (exit) a library screen.
 */
public class TransitionUtil {

    public static void overridePendingTransition(Activity activity, boolean enter) {
        if (enter) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }
}
