/*
 * A text view that adds a boolean switch between shown and gone.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RecyclerLocationView extends AppCompatTextView {

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowShown(boolean allowShown) {
        setVisibility(allowShown ? VISIBLE : GONE);
    }
}
