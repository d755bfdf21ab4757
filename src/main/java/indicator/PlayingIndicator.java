/*
 * Single shared instance holding one visibility flag that setVisible overwrites.
 */
package indicator;

public class PlayingIndicator {
    private static final PlayingIndicator instance = new PlayingIndicator();
    private boolean visible;

    public static PlayingIndicator getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
