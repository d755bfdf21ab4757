/*
 * With enter, the new screen slides in from the left while the old one fades out; otherwise the
 * new one fades in while the old slides out to the right.
 */
package helper;

import android.app.Activity;

public class TransitionUtil {

    public static void overridePendingTransition(Activity activity, boolean enter) {
        activity.overridePendingTransition(enter ? android.R.anim.slide_in_left : android.R.anim.fade_in,
                enter ? android.R.anim.fade_out : android.R.anim.slide_out_right);
    }
}
