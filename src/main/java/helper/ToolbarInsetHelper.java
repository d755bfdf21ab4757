package helper;

import androidx.appcompat.widget.Toolbar;

/**
 * Lines the toolbar title up next to the navigation icon once the menu is in place.
 */
public class ToolbarInsetHelper {

    public static void apply(Toolbar toolbar) {
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetEnd());
    }
}
