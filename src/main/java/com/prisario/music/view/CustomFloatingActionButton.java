/*
 * A floating action button that follows one RecyclerView at a time. A shared scroll listener hides
 * it while the list scrolls down and shows it while the list scrolls up. bindRecyclerView chooses
 * its click action and icon.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import free.download.mp3.audio.music.R;

public class CustomFloatingActionButton extends FloatingActionButton {
    private RecyclerView recyclerView;
    /**
     * A single instance is reused so that bindRecyclerView can detach it from the previous list
     * with removeOnScrollListener.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // A dy of zero, as sent by a layout pass, leaves the button as it is.
            if (dy > 0) hide();
            else if (dy < 0) show();
        }
    };

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A null list unbinds the button and hides it. */
    public void bindRecyclerView(RecyclerView list, View.OnClickListener listener) {
        if (recyclerView != null) recyclerView.removeOnScrollListener(scrollListener);
        recyclerView = list;
        if (list == null) {
            setOnClickListener(null);
            hide();
            return;
        }
        list.addOnScrollListener(scrollListener);
        // With no listener, the button scrolls the list back to the top and shows the top icon.
        // With a listener, it shows the add icon.
        setOnClickListener(listener != null ? listener : v -> list.smoothScrollToPosition(0));
        setImageResource(listener != null ? R.drawable.fab_add : R.drawable.fab_top);
        show();
    }
}
