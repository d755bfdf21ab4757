package widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls the callback once when the view is pressed, then every interval while it is held.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    private static final int INITIAL_DELAY = 400;

    public interface Callback {
        void onFastForward(View view);
    }

    private final int interval;
    private final Callback callback;
    private View heldView;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (heldView != null) {
                callback.onFastForward(heldView);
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
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                heldView = view;
                view.setPressed(true);
                callback.onFastForward(view);
                view.postDelayed(repeat, INITIAL_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(repeat);
                view.setPressed(false);
                heldView = null;
                return true;
        }
        return true;
    }
}
