/*
 * Children are measured at the full display size. The view then reports that size shrunk by one
 * factor that fits the parent's limits, and dispatchDraw scales the canvas by the same factor so
 * the drawn content matches.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** A miniature of the screen: children laid out at screen size, drawn scaled down to fit; may swallow touches. */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;
    /**
     * Computed on every measure pass and read by dispatchDraw. It stays 1 until the first measure.
     */
    private float scale = 1f;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        // The scale is the smaller of the width and height ratios, capped at 1 so the view never
        // grows, and an UNSPECIFIED spec imposes no limit. For example, a 1080x1920 screen with a
        // width limit of 540 and a height limit of 1920 gives min(0.5, 1) = 0.5, so the view
        // measures 540x960.
        scale = Math.min(1f, Math.min(fit(widthMeasureSpec, screenW), fit(heightMeasureSpec, screenH)));
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(screenH, MeasureSpec.EXACTLY));
        setMeasuredDimension(Math.round(screenW * scale), Math.round(screenH * scale));
    }

    private static float fit(int spec, int screen) {
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? 1f : (float) MeasureSpec.getSize(spec) / screen;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // save and restore keep the scale from carrying over into anything drawn after the
        // children.
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set, every touch stops here and is consumed, so the children receive
        // none.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
