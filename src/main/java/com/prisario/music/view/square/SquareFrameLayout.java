/*
 * A frame layout that lets its SquareHelper rewrite the measure specs before measuring, so one
 * side is forced from the other.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Keeps the ratio of its SquareHelper (square until one is set).
public class SquareFrameLayout extends FrameLayout {
    private SquareHelper square = SquareHelper.create(SquareHelper.MODE_HEIGHT, 1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareHelper square) {
        this.square = square;
        // requestLayout makes the new ratio apply on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // specs[0] is the width spec and specs[1] the height spec, and the derived side is always
        // EXACTLY.
        int[] specs = square.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
