package playset;

public class PlaySetEvent {
    private final PlaySet playSet;

    public PlaySetEvent(PlaySet playSet) {
        this.playSet = playSet;
    }

    public PlaySet getPlaySet() {
        return playSet;
    }

    /** What playlist.PlayingSetManager.getCurrentSet() returns. */
    public interface PlaySet {
        /** -1 = no special play set. */
        int getType();
    }
}
