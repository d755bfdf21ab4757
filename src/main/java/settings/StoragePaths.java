/*
 * Returns the path of the app's private background folder, ending in a separator and created first
 * if absent.
 */
package settings;

import java.io.File;

import util.AppContext;

public class StoragePaths {
    public static String getBackgroundDir() {
        File dir = new File(AppContext.getInstance().getContext().getFilesDir(), "background");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
