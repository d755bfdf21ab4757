/*
 * Removes the toolbar's start insets, including the one beside the navigation icon, and keeps its
 * end inset.
 */
package helper;

import androidx.appcompat.widget.Toolbar;

public class ToolbarInsetHelper {

    public static void apply(Toolbar toolbar) {
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetEnd());
    }
}
