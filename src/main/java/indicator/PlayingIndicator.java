package indicator;

/**
 * Whether the playing indicator should pulse: some activity is started but none is resumed.
 */
public class PlayingIndicator {
    private static final PlayingIndicator instance = new PlayingIndicator();
    private boolean visible;

    public static PlayingIndicator getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
