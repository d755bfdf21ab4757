package util;

import java.io.File;
import java.util.Locale;

public final class FileUtil {
    private FileUtil() {
    }

    /** The parent directory of path, or "" when it has none. */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** The folder's own name in lower case, e.g. "/sdcard/Music/Rock/" gives "rock". */
    public static String getFolderKey(String folderPath) {
        if (folderPath == null) {
            return "";
        }
        return new File(folderPath).getName().toLowerCase(Locale.ROOT);
    }
}
