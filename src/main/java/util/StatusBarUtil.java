/*
 * Sets a view's height to the status bar height read from the platform's status_bar_height
 * dimension, using 0 when that resource is not found.
 */
package util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public final class StatusBarUtil {
    public static void setStatusBarHeight(View view) {
        if (view == null) return;
        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view that has no layout params yet gets plain match-parent params at that height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
