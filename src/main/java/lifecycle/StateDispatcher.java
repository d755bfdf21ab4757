package lifecycle;

import util.ActivityTracker;

public class StateDispatcher {
    private static final StateDispatcher instance = new StateDispatcher();

    public static StateDispatcher getInstance() {
        return instance;
    }

    // The hook after the playback bookkeeping; no part of the app listens there yet.
    public void dispatch(ActivityTracker.State state) {
    }
}
