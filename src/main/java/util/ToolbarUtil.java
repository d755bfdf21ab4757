package util;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import theme.ThemeManager;

/** Colours a toolbar's menu (icons and text action views) in the current skin's text colour; its "toolbar" tag styles the rest. */
public final class ToolbarUtil {
    public static void setToolbarStyle(Toolbar toolbar) {
        int color = ThemeManager.getInstance().getSkin().getTextColor();
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.setIcon(ThemeManager.tint(item.getIcon(), color));
            }
            if (item.getActionView() instanceof TextView) {
                ((TextView) item.getActionView()).setTextColor(color);
            }
        }
    }
}
