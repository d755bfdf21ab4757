/*
 * Holds the attribute code that ThemeManager matches for list dividers.
 */
package skin;

public final class SkinAttrs {
    public static final int RECYCLER_DIVIDER = 1;
}
