/*
 * An event carrying one play set, of which only the integer type is exposed.
 */
package playset;

public class PlaySetEvent {
    private final PlaySet playSet;

    public PlaySetEvent(PlaySet playSet) {
        this.playSet = playSet;
    }

    public PlaySet getPlaySet() {
        return playSet;
    }

    public interface PlaySet {
        int getType();
    }
}
