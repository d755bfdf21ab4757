/*
 * Adapts RecyclerView's adapter to three abstract hooks. getItemCount, onBindViewHolder and
 * onCreateViewHolder forward to getDataCount, onBindHolder and onCreateHolder, so a subclass
 * implements only those. ListAdapter fills the hooks for a single row layout: it holds the items
 * and hands each bind to a Binder, passing the whole list and the position.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    /**
     * Holds only the item view, so binders look up child views themselves on each bind.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getDataCount();

    public abstract void onBindHolder(BaseViewHolder holder, int position);

    public abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    /**
     * Receives the full list rather than one item, so a binder can also look at the neighbours of
     * position.
     */
    public interface Binder<T> {
        void bind(View itemView, List<T> items, int position);
    }

    /** Rows of one layout over a list that setItems replaces; each row takes the skin before it is bound. */
    public static class ListAdapter<T> extends BaseAdapter {
        public List<T> items = new ArrayList<>();
        private final int layout;
        private final Binder<T> binder;

        public ListAdapter(int layout, Binder<T> binder) {
            this.layout = layout;
            this.binder = binder;
        }

        public void setItems(List<T> items) {
            // Keeps the given list itself, not a copy, and then redraws every row.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            // The skin goes on first, so anything the binder sets on the same views overrides it.
            binder.bind(holder.itemView, items, position);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; the parent is
            // passed so the layout's params resolve against it.
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }
    }
}
