package theme;

import android.view.View;

/** Offered every tagged view by ThemeManager; returning true means the view is styled. */
public interface ThemeTagHandler {
    boolean applyTheme(ThemeSkin skin, Object tag, View view);
}
