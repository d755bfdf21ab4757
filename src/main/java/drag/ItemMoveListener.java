package drag;

/**
 * Implemented by adapters whose rows can be dragged to a new position.
 */
public interface ItemMoveListener {
    void onItemMove(int from, int to);
}
