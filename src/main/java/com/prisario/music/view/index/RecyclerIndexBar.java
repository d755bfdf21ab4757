/*
 * A vertical strip of index letters drawn in equal-height rows. Touching or dragging on it reports
 * the row under the finger to a single listener.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerIndexBar extends View {

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> letters = new ArrayList<>();
    private OnIndexSelectedListener listener;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp is converted to pixels so the letters follow the user's font scale.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF888888);
    }

    public void setLetters(List<String> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            // Each letter sits in its row with its baseline half a text size below the row's
            // middle, which roughly centres the glyph.
            canvas.drawText(letters.get(i), getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there is nothing to pick lets the touch pass on. Otherwise the
        // whole gesture is consumed, so MOVE events keep arriving.
        if (letters.isEmpty() || getHeight() == 0) return false;
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null) {
            // The touch y maps to a row proportionally. For example, 20 letters on a 400 px bar
            // put y = 130 at 6.5, which truncates to 6. A drag above or below the bar is clamped
            // to the first or last row.
            int index = (int) (event.getY() / getHeight() * letters.size());
            listener.onIndexSelected(Math.max(0, Math.min(letters.size() - 1, index)));
        }
        return true;
    }
}
