/*
 * Receives the number of selected items after each selection change.
 */
package adapter;

public interface SelectionListener {
    void onSelectionChanged(int selectCount);
}
