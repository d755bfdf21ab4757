package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import skin.BlurUtil;

/** Small thumbnails of image files (the skin list's previews), kept until a screen clears them. */
public final class ImageCache {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The image at path decoded to roughly size pixels on its short side, or null when it can't be read. */
    public static Bitmap getThumbnail(String path, int size) {
        String key = path + "@" + size;
        Bitmap bitmap = CACHE.get(key);
        BitmapFactory.Options options = bitmap == null ? BlurUtil.bounds(path) : null;
        if (options != null) {
            bitmap = BlurUtil.decode(path, options, Math.min(options.outWidth, options.outHeight), Math.max(1, size));
            if (bitmap != null) {
                CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public static void clear() {
        CACHE.evictAll();
    }
}
