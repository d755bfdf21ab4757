package skin;

/** What ThemeManager.addThemeView re-styles on a registered view. */
public final class SkinAttrs {
    public static final int RECYCLER_DIVIDER = 1;

    private SkinAttrs() {
    }
}
