package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * "Locate" button over a song list that scrolls it to the playing song. The list that owns it
 * decides whether it may show and sets its click listener.
 */
public class RecyclerLocationView extends AppCompatTextView {

    public RecyclerLocationView(Context context) {
        super(context);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowShown(boolean allowShown) {
        setVisibility(allowShown ? VISIBLE : GONE);
    }
}
