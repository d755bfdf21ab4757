/*
 * Counts this application's activities that exist, are started and are resumed, raising and
 * lowering each count in the matching lifecycle callback. After each change it sends a snapshot of
 * all three, with an event code, to every listener. Service events from onServiceStateChanged go
 * through the same dispatch without touching the counts.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Events: activity 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed; service 7 up, 8 down.
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public interface StateListener {
        void onStateChanged(State state);
    }

    /**
     * As an inner class, its field initializers copy the tracker's counts when the State is
     * created, so a listener keeps the values of that moment.
     */
    public class State {
        private final int event;
        private final int resumedCount = ActivityTracker.this.resumedCount;
        private final int startedCount = ActivityTracker.this.startedCount;
        private final int activityCount = ActivityTracker.this.activityCount;

        State(int event) {
            this.event = event;
        }

        public int getEvent() {
            return event;
        }

        public int getResumedCount() {
            return resumedCount;
        }

        public int getStartedCount() {
            return startedCount;
        }

        public int getActivityCount() {
            return activityCount;
        }
    }

    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Copy-on-write, so a listener can be added while a dispatch is iterating.
     */
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int activityCount;
    private int startedCount;
    private int resumedCount;

    public static ActivityTracker getInstance() {
        return instance;
    }

    // Each Application (a new one per test) starts from empty counts and no listeners.
    public void init(Application application) {
        this.application = application;
        activityCount = startedCount = resumedCount = 0;
        listeners.clear();
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void onServiceStateChanged(boolean running) {
        dispatch(running ? 7 : 8);
    }

    private void dispatch(int event) {
        State state = new State(event);
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
        dispatch(1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        dispatch(2);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Moving from activity A to B lowers the resumed count to 0 on A's pause; B's create,
        // start and resume bring it back to 1 before A stops.
        resumedCount++;
        dispatch(3);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
        dispatch(4);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        dispatch(5);
    }

    /**
     * Saving state sends no event and changes no count.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        dispatch(6);
    }
}
