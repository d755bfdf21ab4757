/*
 * Linear helpers: lerp moves from a to b by t, and progress maps value into 0..1 within min..max.
 * When min equals max, progress gives 0 below max and 1 from max on.
 */
package math;

public final class MathUtil {
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static float progress(float min, float max, float value) {
        if (max == min) {
            return value >= max ? 1f : 0f;
        }
        return Math.max(0f, Math.min(1f, (value - min) / (max - min)));
    }
}
