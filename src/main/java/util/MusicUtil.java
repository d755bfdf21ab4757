/*
 * Null-safe equality: two nulls are equal, and otherwise a's equals method decides.
 */
package util;

public final class MusicUtil {
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
