package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The now-playing pager (LyricPagerPresenter fills it).
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
