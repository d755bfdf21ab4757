/*
 * Reads the display size and orientation from a context's resources. The landscape width is the
 * larger side of the display and the portrait width is the smaller one, so both stay the same
 * whatever the current rotation is.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getLandscapeWidth(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        // For example, a 1080x2340 display gives 2340 here, and getPortraitWidth gives 1080, in
        // either orientation.
        return Math.max(m.widthPixels, m.heightPixels);
    }

    public static int getPortraitWidth(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return Math.min(m.widthPixels, m.heightPixels);
    }
}
