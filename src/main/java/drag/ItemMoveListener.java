/*
 * Implemented by an adapter to apply a drag from one position to another to its data.
 */
package drag;

public interface ItemMoveListener {
    void onItemMove(int from, int to);
}
