package t6;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import theme.ThemeManager;

/** Colours a toolbar's title, icons and menu (icons and text action views) in the current skin's text colour. */
public final class ToolbarUtil {
    public static void setToolbarStyle(Toolbar toolbar) {
        int color = ThemeManager.getInstance().getSkin().getTextColor();
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        }
        if (toolbar.getOverflowIcon() != null) {
            toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        }
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.setIcon(tint(item.getIcon(), color));
            }
            if (item.getActionView() instanceof TextView) {
                ((TextView) item.getActionView()).setTextColor(color);
            }
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
