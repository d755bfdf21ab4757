/*
 * Shared singleton that plays a pop-in: it cancels any running animation, shrinks the view to 60%,
 * then springs it back to full size over 300 ms with overshoot.
 */
package helper;

import android.view.View;
import android.view.animation.OvershootInterpolator;

public class EventRegistry {
    private static final EventRegistry INSTANCE = new EventRegistry();

    public static EventRegistry getInstance() {
        return INSTANCE;
    }

    public void playAnimation(View view) {
        view.animate().cancel();
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(new OvershootInterpolator(3f)).start();
    }
}
