package artwork;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Full-size set covers decoded for the artwork dialog, kept while a set's screen is open
 * (the screen clears them when its view goes away). Keyed by the set's hash.
 */
public class ArtworkCache {
    private static final SparseArray<Bitmap> cache = new SparseArray<>();

    public static synchronized Bitmap get(int key) {
        return cache.get(key);
    }

    public static synchronized void put(int key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public static synchronized void clear() {
        cache.clear();
    }
}
