/*
 * Draws a solid background color, then an optional bitmap scaled to cover the bounds and centered,
 * then an optional translucent overlay color, all clipped to the bounds.
 */
package theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ThemeBackground extends Drawable {
    private final int backgroundColor;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private int overlayColor;

    public ThemeBackground(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidateSelf();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.save();
        canvas.clipRect(b);
        canvas.drawColor(backgroundColor);
        if (bitmap != null) {
            // Cover scaling takes the larger ratio: bounds of 1080x1920 and a 540x540 bitmap give
            // a scale of about 3.56, a 1920x1920 image shifted left by 420 so the clip trims both
            // sides equally.
            float scale = Math.max((float) b.width() / bitmap.getWidth(), (float) b.height() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(b.left + (b.width() - bitmap.getWidth() * scale) / 2f,
                    b.top + (b.height() - bitmap.getHeight() * scale) / 2f);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        if (overlayColor != 0) {
            // Painted over the bitmap, darkening or tinting it by the overlay's alpha.
            canvas.drawColor(overlayColor);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the bitmap draw uses this paint; the two drawColor fills ignore its alpha and
        // filter.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
