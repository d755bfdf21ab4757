/*
 * Names cache files as the background directory followed by the seed's String hashCode.
 */
package app.theme;

import downloader.FileNamer;

import settings.StoragePaths;

public class CachePathNamer implements FileNamer {
    @Override
    public String fileNameFor(String seed) {
        return StoragePaths.getBackgroundDir() + seed.hashCode();
    }
}
