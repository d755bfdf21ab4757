/*
 * Derives one exact measure spec from the other side's size and a ratio, for views that keep a
 * fixed aspect.
 */
package com.prisario.music.view.square;

import android.view.View.MeasureSpec;

// MODE_HEIGHT: height = width * ratio; otherwise width = height * ratio.
public class SquareHelper {
    public static final int MODE_HEIGHT = 0;
    private final int mode;
    private final float ratio;

    private SquareHelper(int mode, float ratio) {
        this.mode = mode;
        this.ratio = ratio;
    }

    public static SquareHelper create(int mode, float ratio) {
        return new SquareHelper(mode, ratio);
    }

    /**
     * Package-private, so it is used by the layouts in this package.
     */
    int[] measure(int widthSpec, int heightSpec) {
        boolean byWidth = mode == MODE_HEIGHT;
        // Only the size of the source spec is used, not its mode. For example, MODE_HEIGHT with
        // ratio 0.5 and a width of 301 gives an exact height of round(150.5) = 151.
        int side = MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(byWidth ? widthSpec : heightSpec) * ratio), MeasureSpec.EXACTLY);
        return byWidth ? new int[]{widthSpec, side} : new int[]{side, heightSpec};
    }
}
