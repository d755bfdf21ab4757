/*
 * Bit-flag helpers on ints. has needs every bit of the mask to be set, so has(0b101, 0b011) is
 * false. add ORs in any number of masks.
 */
package util;

public final class FlagUtil {
    public static boolean has(int flags, int bit) {
        return (flags & bit) == bit;
    }

    public static int remove(int flags, int bit) {
        return flags & ~bit;
    }

    public static int add(int flags, int... bits) {
        for (int bit : bits) {
            flags |= bit;
        }
        return flags;
    }
}
