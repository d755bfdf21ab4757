/*
 * Builds drawables from plain colours: rounded rectangles and ovals made by GradientDrawable,
 * wrapped in press-state lists, in a ripple, or in a two-layer progress bar. Most builders start
 * from roundRect, and pressable pairs a pressed drawable with a fallback for every other state.
 */
package util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

public final class ColorUtil {
    /**
     * State set that matches while the view is pressed.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    public static Drawable createProgressDrawable(int trackColor, int progressColor, int height) {
        // A radius of half the height gives pill-shaped ends; for example, a height of 8 px gives
        // a radius of 4.
        GradientDrawable track = roundRect(height / 2, trackColor);
        // A width of -1 leaves the intrinsic width unset, so the shape stretches to its bounds
        // while its height stays fixed.
        track.setSize(-1, height);
        GradientDrawable bar = roundRect(height / 2, progressColor);
        bar.setSize(-1, height);
        // The progress layer is clipped horizontally from the start edge, so the clip level set by
        // a ProgressBar reveals only the filled fraction.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids let a ProgressBar find the track layer and the clipped progress layer.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public static Drawable createStateDrawable(int normalColor, int pressedColor) {
        return pressable(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
    }

    private static Drawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        // The pressed entry goes first because a StateListDrawable uses the first entry that
        // matches, and the empty set matches every state, so adding it first would hide the
        // pressed look.
        d.addState(PRESSED, pressed);
        d.addState(new int[0], normal);
        return d;
    }

    public static GradientDrawable roundRect(int radius, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(radius);
        d.setColor(color);
        return d;
    }

    public static Drawable createStrokeBackground(int radius, int strokeWidth, int strokeColor, int pressedColor) {
        GradientDrawable pressed = roundRect(radius, pressedColor);
        pressed.setStroke(strokeWidth, strokeColor);
        // Colour 0 is fully transparent, so the normal state shows only the outline.
        GradientDrawable normal = roundRect(radius, 0);
        normal.setStroke(strokeWidth, strokeColor);
        return pressable(normal, pressed);
    }

    public static Drawable createSolidBackground(int color, int pressedColor, int radius) {
        // The pressed colour is layered over the base with ColorUtils.compositeColors, so a
        // translucent pressed colour tints the base instead of replacing it.
        return pressable(roundRect(radius, color), roundRect(radius, ColorUtils.compositeColors(pressedColor, color)));
    }

    public static Drawable createShapeBackground(int color, int rippleColor) {
        // The white oval is the ripple's mask and limits the ripple to the oval's shape; the
        // mask's colour is not drawn.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), oval(color), oval(0xFFFFFFFF));
    }

    public static Drawable createRingDrawable(int fillColor, int strokeColor) {
        GradientDrawable d = oval(fillColor);
        // The stroke is 2 dp at the system display density, rounded to whole pixels; for example,
        // a density of 2.75 gives 5.5, which rounds to 6 px.
        d.setStroke(Math.round(2 * Resources.getSystem().getDisplayMetrics().density), strokeColor);
        return d;
    }

    private static GradientDrawable oval(int color) {
        // A corner radius of 0 is harmless because the OVAL shape ignores corner radii.
        GradientDrawable d = roundRect(0, color);
        d.setShape(GradientDrawable.OVAL);
        return d;
    }
}
