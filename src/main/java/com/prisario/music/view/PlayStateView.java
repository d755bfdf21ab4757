/*
 * An animated playing indicator of three bars that schedules another redraw about every 60 ms for
 * as long as it stays visible.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PlayStateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime = System.currentTimeMillis();

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF0CCF8D);
    }

    /**
     * This is a boolean overload. Resetting startTime makes the bars start their cycle again each
     * time the view is shown, and invalidate restarts the redraw loop.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            startTime = System.currentTimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into five slots. The bars fill slots 0, 2 and 4, and slots 1 and 3
        // are the gaps.
        float barWidth = getWidth() / 5f;
        long t = System.currentTimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            // Each bar's height runs between 30% and 100% of the view, shifted by 1.3 radians per
            // bar. For example, at t=0 bar 0 is 0.3 high and bar 1 is about 0.3 + 0.7 * 0.96 ≈
            // 0.97 high.
            float level = (float) (0.3 + 0.7 * Math.abs(Math.sin(t / 300.0 + i * 1.3)));
            float left = barWidth * (i * 2);
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        // The loop stops once the view is hidden or gone.
        if (getVisibility() == VISIBLE)
            postInvalidateDelayed(60);
    }
}
