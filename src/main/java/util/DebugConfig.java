/*
 * Holds a compile-time debug flag, which is set to false; the class cannot be instantiated.
 */
package util;

public final class DebugConfig {
    public static final boolean DEBUG = false;

    private DebugConfig() {
    }
}
