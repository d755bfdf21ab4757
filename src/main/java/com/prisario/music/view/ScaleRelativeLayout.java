package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Shows its children as a miniature of the whole screen: they are laid out at the screen's size and drawn scaled
 * down to fit the space this layout gets (keeping the screen's proportions). With setInterceptTouchEvent(true) it
 * swallows every touch, so the preview can't be used.
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;
    private float scale = 1f;

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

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
        int availW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? screenW : MeasureSpec.getSize(widthMeasureSpec);
        int availH = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? screenH : MeasureSpec.getSize(heightMeasureSpec);
        scale = Math.min(1f, Math.min((float) availW / screenW, (float) availH / screenH));
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(screenH, MeasureSpec.EXACTLY));
        setMeasuredDimension(Math.round(screenW * scale), Math.round(screenH * scale));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
