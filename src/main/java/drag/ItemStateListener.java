package drag;

/**
 * Implemented by a view holder to react when a drag picks it up and when it is released.
 */
public interface ItemStateListener {
    void onItemSelected();

    void onItemClear();
}
