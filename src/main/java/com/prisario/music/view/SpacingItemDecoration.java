/*
 * Puts half of the given spacing on every side of each item, so two neighbouring items together
 * are separated by the full amount.
 */
package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;

    public SpacingItemDecoration(int space) {
        this(space, space);
    }

    public SpacingItemDecoration(int horizontalSpace, int verticalSpace) {
        // Integer halving drops an odd pixel. For example, a space of 9 gives 4 per side and 8
        // between items.
        this.horizontalSpace = horizontalSpace / 2;
        this.verticalSpace = verticalSpace / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontalSpace, verticalSpace, horizontalSpace, verticalSpace);
    }
}
