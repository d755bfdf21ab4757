package q6;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Blurs a skin's background image: decodes it at imageScale percent (capped at MAX_SIZE on the long side), shrinks
 * it to a quarter and runs a separable box blur of the given radius (0..50) over it.
 */
public final class BlurUtil {
    private static final int MAX_SIZE = 1080;
    private static final int DOWNSCALE = 4;

    private BlurUtil() {
    }

    /** Null when the image can't be read; the unblurred image when blur is 0. */
    public static Bitmap blur(int imageScale, String imagePath, int blur) {
        if (imagePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = Math.max(1, Math.min(100, imageScale > 0 ? imageScale : 100)) / 100f;
        int longSide = Math.max(options.outWidth, options.outHeight);
        int target = Math.max(1, (int) Math.min(MAX_SIZE, longSide * scale));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        float fit = (float) target / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (blur <= 0) {
            return fit < 1f ? scaled(bitmap, fit) : bitmap;
        }
        Bitmap small = scaled(bitmap, Math.min(1f, fit) / DOWNSCALE).copy(Bitmap.Config.ARGB_8888, true);
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.min(blur, 50);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, radius, 1, w);
        boxBlur(tmp, pixels, h, w, radius, w, 1);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    private static Bitmap scaled(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /**
     * One box-blur pass along lines of length len (count lines): step walks along a line, lineStep moves to the
     * next line. The window is clamped at the edges.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int count, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[base + clamp(i, len) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[base + clamp(i - radius, len) * step];
                int in = src[base + clamp(i + radius + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
