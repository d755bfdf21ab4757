/*
 * Null-tolerant path helpers. getParentPath returns the parent directory or an empty string.
 * getFolderKey returns the last name in a path, lower-cased with Locale.ROOT so the key does not
 * change with the device language.
 */
package util;

import java.io.File;
import java.util.Locale;

public final class FileUtil {
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    public static String getFolderKey(String folderPath) {
        if (folderPath == null) {
            return "";
        }
        return new File(folderPath).getName().toLowerCase(Locale.ROOT);
    }
}
