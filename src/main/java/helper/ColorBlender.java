/*
 * Multiplies a color's alpha by 1 minus the fraction clamped to 0..1; for example, alpha 200 with
 * 0.25 gives 150.
 */
package helper;

import androidx.core.graphics.ColorUtils;

public final class ColorBlender {
    public static int blend(int color, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return ColorUtils.setAlphaComponent(color, Math.round(android.graphics.Color.alpha(color) * (1f - f)));
    }
}
