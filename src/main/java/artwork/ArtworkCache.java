package artwork;

import android.graphics.Bitmap;
import android.util.SparseArray;

/** Keyed by the set's hash; a set's screen clears it when it closes. */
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
