/*
 * Null-tolerant view setters: a null view is ignored when setting a background or when switching
 * between gone and visible.
 */
package util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewBackgroundUtil {
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
