package skin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/** Blurs a skin's image: decoded at imageScale percent (at most MAX_SIZE), shrunk to a quarter, box-blurred. */
public final class BlurUtil {
    private static final int MAX_SIZE = 1080;
    private static final int DOWNSCALE = 4;

    /** Null when the image can't be read; the unblurred image when blur is 0. */
    public static Bitmap blur(int imageScale, String imagePath, int blur) {
        BitmapFactory.Options options = bounds(imagePath);
        if (options == null) {
            return null;
        }
        float scale = Math.max(1, Math.min(100, imageScale > 0 ? imageScale : 100)) / 100f;
        int longSide = Math.max(options.outWidth, options.outHeight);
        int target = Math.max(1, (int) Math.min(MAX_SIZE, longSide * scale) / (blur > 0 ? DOWNSCALE : 1));
        Bitmap bitmap = decode(imagePath, options, longSide, target);
        if (bitmap == null) {
            return null;
        }
        float fit = (float) target / Math.max(bitmap.getWidth(), bitmap.getHeight());
        bitmap = fit < 1f ? scaled(bitmap, fit) : bitmap;
        if (blur <= 0) {
            return bitmap;
        }
        Bitmap small = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.min(blur, 50);
        boxBlur(pixels, tmp, w, h, radius, 1, w);
        boxBlur(tmp, pixels, h, w, radius, w, 1);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    // null when the image can't be read
    public static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    // with the largest power-of-two step that keeps side at least target (0 counts as 1)
    public static Bitmap decode(String path, BitmapFactory.Options options, int side, int target) {
        options.inJustDecodeBounds = false;
        options.inSampleSize = Integer.highestOneBit(side / target);
        return decode(path, options);
    }

    // through a plain stream; null also when the file (or no path) can't be opened
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap scaled(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    // one pass along count lines of length len: step walks a line, lineStep goes to the next; edges clamped.
    // The window's channel sums slide along the line: the pixel leaving is taken off, the one entering added.
    private static void boxBlur(int[] src, int[] dst, int len, int count, int radius, int step, int lineStep) {
        int[] sums = new int[4];
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            Arrays.fill(sums, 0);
            for (int k = -radius; k <= radius; k++) {
                add(sums, src[base + clamp(k, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                int c = 0;
                for (int channel = 0; channel < 4; channel++) {
                    c |= sums[channel] / (radius * 2 + 1) << channel * 8;
                }
                dst[base + i * step] = c;
                add(sums, src[base + clamp(i - radius, len) * step], -1);
                add(sums, src[base + clamp(i + radius + 1, len) * step], 1);
            }
        }
    }

    private static void add(int[] sums, int pixel, int sign) {
        for (int channel = 0; channel < 4; channel++) {
            sums[channel] += sign * (pixel >>> channel * 8 & 0xFF);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : Math.min(i, len - 1);
    }
}
