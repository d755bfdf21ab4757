/*
 * Supports vertical long-press drag reordering in a RecyclerView, with no swipe. Each drag asks
 * the filter whether the row may move and whether the target may receive it. An accepted move
 * updates the adapter's data through ItemMoveListener and then notifies the move. View holders
 * that implement ItemStateListener are told when they are picked up and when they are released.
 */
package drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Rows the filter refuses can't be moved or dropped on. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface SwipeFilter {
        boolean isMovable(int position);
    }

    private final SwipeFilter filter;
    /**
     * Turning this off stops long-press drags from starting; movement flags are unaffected.
     */
    private boolean dragEnabled = true;

    public ItemTouchCallback(SwipeFilter filter) {
        this.filter = filter;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    private boolean movable(int position) {
        // Rows without an adapter position never move; with a null filter, every other row may.
        return position != RecyclerView.NO_POSITION && (filter == null || filter.isMovable(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean the row can't be dragged at all; swipe flags are always 0.
        return movable(viewHolder.getAdapterPosition()) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A drop on a refused row, or an adapter that does not implement ItemMoveListener, rejects
        // the move and leaves everything unchanged.
        if (!movable(to) || !(recyclerView.getAdapter() instanceof ItemMoveListener)) return false;
        ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(from, to);
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemStateListener) ((ItemStateListener) viewHolder).onItemClear();
    }
}
