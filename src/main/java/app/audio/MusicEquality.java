/*
 * Treats two songs as equivalent when both are non-null and share an id.
 */
package app.audio;

import com.prisario.music.entity.Music;

public class MusicEquality implements ItemEquality<Music> {
    @Override
    public boolean areEquivalent(Music candidate, Music reference) {
        return candidate != null && reference != null && candidate.getId() == reference.getId();
    }
}
