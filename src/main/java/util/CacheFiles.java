package util;

import java.io.File;


/** Files the app writes for itself. */
public final class CacheFiles {
    // receives a cropped skin image; saving the skin copies it next to the saved skins
    public static File getCropFile() {
        File dir = new File(AppContext.getInstance().getContext().getCacheDir(), "crop");
        dir.mkdirs();
        return new File(dir, "skin_crop.jpg");
    }
}
