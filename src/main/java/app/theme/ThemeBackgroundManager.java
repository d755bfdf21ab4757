/*
 * Locates theme background images in the download cache. Theme ids 11 to 24 map to fixed
 * background URLs. Path and state lookups try the mapped URL first and fall back to a
 * caller-supplied legacy URL, both named by one lazily created CachePathNamer. It also queues an
 * update-check download through Downloader.
 */
package app.theme;

import downloader.DownloadCallback;
import downloader.DownloadOptions;
import downloader.Downloader;
import downloader.FileNamer;

import task.TaskExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ThemeBackgroundManager {
    /**
     * Created on the first getNamer call and then shared by every lookup and download here.
     */
    private static FileNamer namer;

    private static String[] themeUrls = {
            "https://resources.example/backgrounds/bg_012_2",
            "https://resources.example/backgrounds/bg_013_2",
            "https://resources.example/backgrounds/bg_014_2",
            "https://resources.example/backgrounds/bg_015_2",
            "https://resources.example/backgrounds/bg_016_2",
            "https://resources.example/backgrounds/bg_017_2",
            "https://resources.example/backgrounds/bg_018_2",
            "https://resources.example/backgrounds/bg_019_2",
            "https://resources.example/backgrounds/bg_020_2",
            "https://resources.example/backgrounds/bg_021_2",
            "https://resources.example/backgrounds/bg_022_2",
            "https://resources.example/backgrounds/bg_023_2",
            "https://resources.example/backgrounds/bg_024_2",
            "https://resources.example/backgrounds/bg_025_2"
    };

    /**
     * Ids 11 through 24 map in order to the 14 URLs above; other ids have no entry.
     */
    private static Map<Integer, String> urlById = new HashMap<Integer, String>();

    static {
        urlById.put(11, themeUrls[0]);
        urlById.put(12, themeUrls[1]);
        urlById.put(13, themeUrls[2]);
        urlById.put(14, themeUrls[3]);
        urlById.put(15, themeUrls[4]);
        urlById.put(16, themeUrls[5]);
        urlById.put(17, themeUrls[6]);
        urlById.put(18, themeUrls[7]);
        urlById.put(19, themeUrls[8]);
        urlById.put(20, themeUrls[9]);
        urlById.put(21, themeUrls[10]);
        urlById.put(22, themeUrls[11]);
        urlById.put(23, themeUrls[12]);
        urlById.put(24, themeUrls[13]);
    }

    /**
     * Returns the mapped URL's cached file only if it exists; otherwise it returns the legacy
     * URL's path, whether or not that file exists. Example: id 12 with its file downloaded yields
     * that file's path, while id 5 always yields the legacy path.
     */
    public static String resolvePath(int themeId, String legacyUrl) {
        String url = urlById.get(themeId);
        if (url != null) {
            String path = getNamer().fileNameFor(url);
            if (new File(path).exists())
                return path;
        }
        return getNamer().fileNameFor(legacyUrl);
    }

    public static FileNamer getNamer() {
        if (namer == null)
            namer = new CachePathNamer();
        return namer;
    }

    public static int getBackgroundState(int themeId, String legacyUrl) {
        String url = urlById.get(themeId);
        if (url != null) {
            int code = Downloader.getState(url, getNamer());
            // Only state DONE from the theme url is returned. Any other state falls through to the
            // legacy url's state.
            if (code == Downloader.DONE)
                return code;
        }
        return Downloader.getState(legacyUrl, getNamer());
    }

    public static void startUpdateCheck(String xmlContent, DownloadCallback callback) {
        // The update check reuses the shared namer and runs on TaskExecutor's executor.
        Downloader.enqueue(new DownloadOptions().setSource(xmlContent).setFileNamer(getNamer())
                .setCallback(callback).setVersionInfo(572, "https://updates.example/theme/app_update.xml")
                .setExecutor(TaskExecutor.getExecutor()));
    }
}
