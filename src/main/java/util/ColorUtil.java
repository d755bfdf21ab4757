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

/** Builds the backgrounds and progress drawables the themed views use. */
public final class ColorUtil {
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private ColorUtil() {
    }

    /** A SeekBar progress drawable: a track and a clipped progress bar, both height px tall with round ends. */
    public static Drawable createProgressDrawable(int trackColor, int progressColor, int height) {
        GradientDrawable track = roundRect(height / 2, trackColor);
        track.setSize(-1, height);
        GradientDrawable bar = roundRect(height / 2, progressColor);
        bar.setSize(-1, height);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public static Drawable createStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable d = new StateListDrawable();
        d.addState(PRESSED, new ColorDrawable(pressedColor));
        d.addState(new int[0], new ColorDrawable(normalColor));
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
        GradientDrawable normal = roundRect(radius, 0);
        normal.setStroke(strokeWidth, strokeColor);
        StateListDrawable d = new StateListDrawable();
        d.addState(PRESSED, pressed);
        d.addState(new int[0], normal);
        return d;
    }

    /** A rounded solid background that shows pressedColor laid over color while pressed. */
    public static Drawable createSolidBackground(int color, int pressedColor, int radius) {
        StateListDrawable d = new StateListDrawable();
        d.addState(PRESSED, roundRect(radius, ColorUtils.compositeColors(pressedColor, color)));
        d.addState(new int[0], roundRect(radius, color));
        return d;
    }

    /** An oval of color with a ripple of rippleColor. */
    public static Drawable createShapeBackground(int color, int rippleColor) {
        GradientDrawable content = new GradientDrawable();
        content.setShape(GradientDrawable.OVAL);
        content.setColor(color);
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        mask.setColor(0xFFFFFFFF);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }

    /** An oval filled with fillColor inside a 2 dp ring of strokeColor. */
    public static Drawable createRingDrawable(int fillColor, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(fillColor);
        d.setStroke(Math.round(2 * Resources.getSystem().getDisplayMetrics().density), strokeColor);
        return d;
    }
}
