package util;

public final class MusicUtil {
    private MusicUtil() {
    }

    /** Null-safe equals. */
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
