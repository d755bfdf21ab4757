/*
 * Pairs a music set before and after a change; PlaylistEditDialog sends the old set and one with
 * the same id and the new name.
 */
package event;

import com.prisario.music.entity.MusicSet;

public class SetUpdateEvent {
    private final MusicSet oldSet;
    private final MusicSet newSet;

    public SetUpdateEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOld() {
        return oldSet;
    }

    public MusicSet getNew() {
        return newSet;
    }
}
