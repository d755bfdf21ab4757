/*
 * Event carrying one int play mode type, fixed at construction.
 */
package event;

public class PlayModeEvent {
    private final int type;

    public PlayModeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
