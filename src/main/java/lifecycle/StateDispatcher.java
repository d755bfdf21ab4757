package lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.ActivityTracker;

/**
 * Passes activity and service state on to listeners that want it after the playback bookkeeping
 * has run.
 */
public class StateDispatcher {
    private static final StateDispatcher instance = new StateDispatcher();
    private final List<ActivityTracker.StateListener> listeners = new CopyOnWriteArrayList<>();

    public static StateDispatcher getInstance() {
        return instance;
    }

    public void addListener(ActivityTracker.StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActivityTracker.StateListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(ActivityTracker.State state) {
        for (ActivityTracker.StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }
}
