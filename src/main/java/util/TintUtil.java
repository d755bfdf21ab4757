/*
 * Builds ColorStateLists and StateListDrawables keyed on the selected, pressed and enabled states.
 * Each list puts its specific states first and an empty catch-all state last, because the first
 * entry that matches wins.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

public final class TintUtil {
    public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
    /**
     * A negated attribute matches when the state is absent, that is, when the view is disabled.
     */
    public static final int[] DISABLED_STATE = {-android.R.attr.state_enabled};
    private static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};

    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        // The arguments are swapped because createSelectedTint takes the selected colour first.
        return createSelectedTint(selectedColor, normalColor);
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor, int disabledColor) {
        // Disabled is checked before pressed, so a disabled view that is pressed still gets the
        // disabled colour.
        return new ColorStateList(new int[][]{DISABLED_STATE, PRESSED_STATE, new int[0]},
                new int[]{disabledColor, pressedColor, normalColor});
    }

    public static ColorStateList createSelectedTint(int selectedColor, int normalColor) {
        return new ColorStateList(new int[][]{SELECTED_STATE, new int[0]}, new int[]{selectedColor, normalColor});
    }

    public static ColorStateList createEnabledTint(int enabledColor, int disabledColor) {
        return new ColorStateList(new int[][]{DISABLED_STATE, new int[0]}, new int[]{disabledColor, enabledColor});
    }

    public static Drawable combine(Drawable bottom, Drawable top) {
        // The top drawable is drawn over the bottom one.
        return new LayerDrawable(new Drawable[]{bottom, top});
    }

    /**
     * drawableRes needs at least two entries: index 1 is the selected image and index 0 is the
     * default image.
     */
    public static Drawable createStateDrawable(Context context, int[] drawableRes) {
        StateListDrawable d = new StateListDrawable();
        d.addState(SELECTED_STATE, ContextCompat.getDrawable(context, drawableRes[1]));
        d.addState(new int[0], ContextCompat.getDrawable(context, drawableRes[0]));
        return d;
    }
}
