package drag;

/**
 * Implemented by view holders that show when they are being dragged.
 */
public interface ItemStateListener {
    void onItemSelected();

    void onItemClear();
}
