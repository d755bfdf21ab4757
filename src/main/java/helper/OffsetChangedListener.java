/*
 * Turns AppBarLayout offset callbacks into EXPANDED, COLLAPSED or IDLE and calls onStateChanged
 * only when the state differs from the previous one.
 */
package helper;

import com.google.android.material.appbar.AppBarLayout;

public abstract class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    private State state = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 is expanded, scrolling the full range or beyond is collapsed, and anything in
        // between is idle.
        State newState = verticalOffset == 0 ? State.EXPANDED
                : Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() ? State.COLLAPSED : State.IDLE;
        if (newState != state) onStateChanged(appBarLayout, state = newState);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
