/*
 * A decibel window that tests or clamps a level; with -30 to -10, clamp(-5) gives -10 and
 * clamp(-40) gives -30.
 */
package range;

public class RangeTarget {
    private final float minDb, maxDb;

    public RangeTarget(float minDb, float maxDb) {
        this.minDb = minDb;
        this.maxDb = maxDb;
    }

    public boolean isBelowMin(float dB) {
        return dB < minDb;
    }

    public boolean isAboveMax(float dB) {
        return dB > maxDb;
    }

    public float clamp(float dB) {
        return Math.max(minDb, Math.min(maxDb, dB));
    }
}
