/*
 * Shows a view or sets it gone, and does nothing for a null view.
 */
package widget;

import android.view.View;

public final class VisibilityUtil {
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
