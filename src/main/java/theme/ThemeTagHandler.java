package theme;

import android.view.View;

/** Returning true means the tagged view is styled. */
public interface ThemeTagHandler {
    boolean applyTheme(ThemeSkin skin, Object tag, View view);
}
