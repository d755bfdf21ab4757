package util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's activities (created, started, resumed) and tells its listeners about every
 * change, with the counts after it. Events: 1 created, 2 started, 3 resumed, 4 paused, 5 stopped,
 * 6 destroyed (activities); 7 the play service started, 8 it stopped, so playback state set up by
 * the listeners lives while either an activity or the service does.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public interface StateListener {
        void onStateChanged(State state);
    }

    public static class State {
        private final int event;
        private final int resumedCount;
        private final int startedCount;
        private final int activityCount;

        State(int event, int resumedCount, int startedCount, int activityCount) {
            this.event = event;
            this.resumedCount = resumedCount;
            this.startedCount = startedCount;
            this.activityCount = activityCount;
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
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int activityCount;
    private int startedCount;
    private int resumedCount;

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Called once by the Application; starts from empty counts and no listeners.
     */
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
        State state = new State(event, resumedCount, startedCount, activityCount);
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

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        dispatch(6);
    }
}
