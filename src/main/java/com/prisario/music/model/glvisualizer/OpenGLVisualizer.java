// Stand-in for the GL renderer: a plain View that draws the last FFT frame with Canvas,
// one look per type (bars, mirrored bars, a ring of rays); toggle cycles the types.
package com.prisario.music.model.glvisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class OpenGLVisualizer extends View {
    public static final int TYPE_MIRROR = 1;
    /**
     * The length also fixes the number of looks: index 0 is bars, 1 is mirrored bars, 2 is the
     * ring.
     */
    private static final int[] COLORS = {0xFF0CCF8D, 0xFF4FC3F7, 0xFFFFB74D};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Smoothed band levels, each from 0 to 1.
     */
    private final float[] levels = new float[32];
    private int type;
    private boolean paused;

    public OpenGLVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // fft as Visualizer gives it: bytes 0, 1 are DC and Nyquist, then (re, im) pairs; each band takes its loudest bin.
    public void processFrame(boolean playing, byte[] fft) {
        // While paused, frames are dropped and the levels freeze.
        if (paused) {
            return;
        }
        // A 1024-byte frame gives 512 bins. A null frame gives 0, so every target is 0 and the
        // levels decay.
        int bins = fft == null ? 0 : fft.length / 2;
        for (int band = 0; band < levels.length; band++) {
            float target = 0;
            if (playing && bins > 1) {
                // Bins 1 to bins-1 are split over 32 bands. With 512 bins, band 0 takes k 1..15
                // and band 31 takes k 496..511. The Math.max below keeps at least one bin per band
                // when bins are few.
                int from = 1 + band * (bins - 1) / levels.length;
                int to = Math.max(from + 1, 1 + (band + 1) * (bins - 1) / levels.length);
                for (int k = from; k < to; k++) {
                    target = Math.max(target, (float) Math.hypot(fft[2 * k], fft[2 * k + 1]));
                }
                // |re|,|im| <= 128: log scale so quiet bands still show
                target = (float) (Math.log10(1 + target) / Math.log10(1 + 181));
            }
            // A level rises at once and falls by keeping 80%: from 1.0 with silence it goes 0.8,
            // 0.64, and so on.
            levels[band] = target > levels[band] ? target : levels[band] * 0.8f + target * 0.2f;
        }
        invalidate();
    }

    public void toggle() {
        setType(type + 1);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // The result is kept in 0..2 even for negative input: -1 % 3 is -1, giving 1.
        this.type = Math.abs(type % COLORS.length);
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void reset() {
        Arrays.fill(levels, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float slot = (float) w / levels.length;
        paint.setColor(COLORS[type]);
        paint.setStrokeWidth(slot * 0.6f);
        for (int i = 0; i < levels.length; i++) {
            float level = levels[i];
            // Levels at or below 0.01 draw nothing.
            if (level <= 0.01f) {
                continue;
            }
            float x = slot * (i + 0.5f);
            if (type == 0) {
                canvas.drawRect(x - slot * 0.35f, h * (1 - level), x + slot * 0.35f, h, paint);
            } else if (type == TYPE_MIRROR) {
                float half = h * level / 2;
                canvas.drawRect(x - slot * 0.35f, h / 2f - half, x + slot * 0.35f, h / 2f + half, paint);
            } else {
                // Bands are spaced evenly round the circle, starting to the right of centre and
                // turning clockwise, because canvas y grows downward. Each ray starts at a quarter
                // of the smaller side and reaches up to twice that.
                double angle = 2 * Math.PI * i / levels.length;
                float radius = Math.min(w, h) / 4f;
                float length = radius * (1 + level);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                canvas.drawLine(w / 2f + cos * radius, h / 2f + sin * radius, w / 2f + cos * length, h / 2f + sin * length, paint);
            }
        }
    }
}
