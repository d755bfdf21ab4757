/*
 * Equivalence test between two items, handed by MusicQueue to each play mode.
 */
package app.audio;

public interface ItemEquality<T> {
    boolean areEquivalent(T candidate, T reference);
}
