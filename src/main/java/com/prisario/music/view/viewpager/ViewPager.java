/*
 * Adds no behaviour to the AndroidX ViewPager and only exposes its two constructors in this
 * package.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
