/*
 * Holds a skin's identity and base colors, and derives foreground colors from the dark flag. Each
 * derived getter returns one of two fixed ARGB values, except the active color, which returns
 * themeColor. Equality identifies a saved skin by class, id and type.
 */
package theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** isDark() true = a light skin with dark foregrounds; isDarkTheme() = the built-in dark skin. */
public class ThemeSkin {
    protected int id;
    protected String name;
    protected int type;
    protected int themeColor;
    protected int defaultThemeColor;
    protected int backgroundColor;
    protected int primaryColor;
    protected boolean dark;
    protected boolean darkTheme;

    public ThemeSkin(int id, String name, int type, int themeColor, int backgroundColor, int primaryColor,
                     boolean dark, boolean darkTheme) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.themeColor = themeColor;
        // The default theme color starts equal to the theme color; SkinData may change either one
        // later.
        this.defaultThemeColor = themeColor;
        this.backgroundColor = backgroundColor;
        this.primaryColor = primaryColor;
        this.dark = dark;
        this.darkTheme = darkTheme;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getDefaultThemeColor() {
        return defaultThemeColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getBackgroundDrawable() {
        // A plain color; SkinData overrides this with an image-capable background.
        return new ColorDrawable(backgroundColor);
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public int getTextColor() {
        return dark ? 0xFF212121 : 0xFFFFFFFF;
    }

    public int getSecondaryColor() {
        return dark ? 0x8A000000 : 0xB3FFFFFF;
    }

    public int getIconColor() {
        return dark ? 0xFF616161 : 0xFFE0E0E0;
    }

    public int getPressedColor() {
        return dark ? 0x1F000000 : 0x33FFFFFF;
    }

    public int getRippleColor() {
        return dark ? 0x1A000000 : 0x26FFFFFF;
    }

    /**
     * Unlike the other foreground getters, this one ignores the dark flag.
     */
    public int getActiveColor() {
        return themeColor;
    }

    public int getInactiveColor() {
        return dark ? 0x61000000 : 0x61FFFFFF;
    }

    public int getProgressBackgroundColor() {
        return dark ? 0x33000000 : 0x33FFFFFF;
    }

    public int getDividerColor() {
        return dark ? 0x1F000000 : 0x1FFFFFFF;
    }

    @Override
    public boolean equals(Object o) {
        // Id 0 means unsaved, so such a skin equals only itself; otherwise a match needs the same
        // concrete class, id and type, which SkinProvider relies on for indexOf and contains.
        return o == this || o != null && o.getClass() == getClass() && id != 0 && id == ((ThemeSkin) o).id
                && type == ((ThemeSkin) o).type;
    }

    @Override
    public int hashCode() {
        // Uses the same id and type as equals, so equal skins hash alike: id 101 and type 2 give
        // 3133.
        return id * 31 + type;
    }
}
