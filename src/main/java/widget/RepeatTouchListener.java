/*
 * Repeats an action while a view is held down: one call on press, then, from 400 ms later, a call
 * every interval until release or cancel. heldView is the state shared between onTouch and the
 * repeating runnable.
 */
package widget;

import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
    private static final int INITIAL_DELAY = 400;

    public interface Callback {
        void onRepeat(View view);
    }

    private final int interval;
    private final Callback callback;
    private View heldView;
    /**
     * Reposts itself after each call; clearing heldView ends the chain even if one post is already
     * queued.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (heldView != null) {
                callback.onRepeat(heldView);
                heldView.postDelayed(this, interval);
            }
        }
    };

    public RepeatTouchListener(int intervalMs, Callback callback) {
        this.interval = intervalMs;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            heldView = view;
            view.setPressed(true);
            callback.onRepeat(view);
            view.postDelayed(repeat, INITIAL_DELAY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The pending runnable is removed before heldView is cleared, so no further repeats
            // fire.
            view.removeCallbacks(repeat);
            view.setPressed(false);
            heldView = null;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener, and the
        // view's own touch handling, including its click, does not run.
        return true;
    }
}
