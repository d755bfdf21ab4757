/*
 * Draws a lyric centred on its current line. setCurrentTime and setTimeOffset feed lyricTime,
 * updateIndex asks the Lyric for the line at that time, and onDraw lays neighbouring lines above
 * and below it, one line height apart. In karaoke mode the current line is drawn twice, the second
 * pass clipped to the part the Lyric reports as sung, so the colour sweeps across. Otherwise the
 * whole current line takes currentColor. With a null or empty lyric, only the placeholder text is
 * drawn.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import free.download.mp3.audio.music.R;
import lyric.Lyric;

public class LyricView extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Lyric lyric;
    private final String emptyText;
    private int currentColor = 0xFF0CCF8D;
    private static final int NORMAL_COLOR = 0x99FFFFFF;
    private int timeOffset;
    private int currentTime;
    /**
     * -1 means no current line.
     */
    private int currentIndex = -1;
    private boolean karaoke;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
        emptyText = context.getString(R.string.np_lyric_empty);
    }

    public void setLyric(Lyric lyric) {
        this.lyric = lyric;
        // A sentinel that differs from the -1 used when there is no lyric, so updateIndex treats
        // the next index as a change.
        currentIndex = -2;
        updateIndex();
        invalidate();
    }

    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setCurrentTextColor(int color) {
        currentColor = color;
        invalidate();
    }

    public int getCurrentTextColor() {
        return currentColor;
    }

    public void setTimeOffset(int offsetMs) {
        timeOffset = offsetMs;
        updateIndex();
    }

    public void setCurrentTime(int timeMs) {
        currentTime = timeMs;
        updateIndex();
        // Without karaoke a time change repaints only when the line changes, through updateIndex;
        // karaoke repaints on each tick for the sweep.
        if (karaoke)
            invalidate();
    }

    public void setKaraoke(boolean karaoke) {
        this.karaoke = karaoke;
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private int lyricTime() {
        // A positive offset shows lines early: offset 500 at 10,000 ms looks up 10,500.
        return currentTime + timeOffset;
    }

    private void updateIndex() {
        int index = lyric == null ? -1 : lyric.indexAt(lyricTime());
        if (index != currentIndex) {
            currentIndex = index;
            // Screen readers read the line being sung.
            setContentDescription(index >= 0 ? lyric.getLines().get(index).text : null);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = paint.getTextSize() * 1.8f;
        float centerX = getWidth() / 2f;
        // Ascent is negative, so this moves the baseline to centre the text vertically.
        float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (lyric == null || lyric.isEmpty()) {
            paint.setColor(NORMAL_COLOR);
            canvas.drawText(ellipsize(emptyText, maxWidth), centerX, centerY, paint);
            return;
        }
        // Before the first line, middle is 0: the first line is centred but not highlighted.
        int middle = Math.max(currentIndex, 0);
        // Lines drawn on each side: a height of 600 with 40 px text gives a line height of 72, so
        // 300 / 72 = 4, plus 1 makes 5.
        int visible = (int) (getHeight() / 2 / lineHeight) + 1;
        for (int i = Math.max(0, middle - visible); i <= Math.min(lyric.getLines().size() - 1, middle + visible); i++) {
            String text = ellipsize(lyric.getLines().get(i).text, maxWidth);
            float y = centerY + (i - middle) * lineHeight;
            paint.setColor(i == currentIndex && !karaoke ? currentColor : NORMAL_COLOR);
            canvas.drawText(text, centerX, y, paint);
            if (i == currentIndex && karaoke) {
                float width = paint.measureText(text);
                float left = centerX - width / 2;
                canvas.save();
                // The clip spans the text width times the sung fraction; a fraction of 0.5
                // recolours the left half.
                canvas.clipRect(left, y + paint.ascent(), left + width * lyric.progressOf(i, lyricTime()), y + paint.descent());
                paint.setColor(currentColor);
                canvas.drawText(text, centerX, y, paint);
                canvas.restore();
            }
        }
    }

    private String ellipsize(String text, float width) {
        // A negative width from large padding is clamped to 0.
        return TextUtils.ellipsize(text, paint, Math.max(width, 0), TextUtils.TruncateAt.END).toString();
    }
}
