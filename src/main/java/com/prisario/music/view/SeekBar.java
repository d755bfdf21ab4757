/*
 * An AppCompat seek bar whose listener interface hands back this subclass instead of the framework
 * type. The start and stop callbacks have empty defaults, so a lambda can handle progress changes
 * alone.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBar extends AppCompatSeekBar {

    /**
     * Only onProgressChanged has to be written, so this interface can be implemented with a
     * lambda.
     */
    public interface SeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        default void onStartTrackingTouch(SeekBar seekBar) {
        }

        default void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final SeekBarListener listener) {
        // Each call replaces the wrapper installed before it. The listener must not be null,
        // because every callback calls it directly.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }

    // setProgress(int, boolean) is API 24+.
    @Override
    public void setProgress(int progress, boolean animate) {
        // The animate flag is dropped and the progress is applied at once through the one-argument
        // form.
        setProgress(progress);
    }

    public void setThumbColor(int color) {
        // The thumb gets this one color in every state.
        setThumbTintList(ColorStateList.valueOf(color));
    }
}
