/*
 * A RecyclerView that shows an optional empty view whenever it has no adapter or its adapter has
 * no items. It rechecks when the adapter is swapped and, through a registered observer, when the
 * data changes.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MusicRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Built once so that setAdapter can unregister this same instance from the old adapter.
     */
    private final AdapterDataObserver observer = observer(this::updateEmptyView);

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops a replaced adapter from toggling the empty view later.
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        updateEmptyView();
    }

    /** Runs action on every change of an adapter's items. */
    public static AdapterDataObserver observer(Runnable action) {
        // Only full changes, insertions and removals trigger the action. Item updates and moves
        // keep the count, and the base class ignores them.
        return new AdapterDataObserver() {
            @Override
            public void onChanged() {
                action.run();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                action.run();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                action.run();
            }
        };
    }

    private void updateEmptyView() {
        // Only the empty view is toggled; the list itself is never hidden here.
        if (emptyView != null) emptyView.setVisibility(getAdapter() == null || getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
    }
}
