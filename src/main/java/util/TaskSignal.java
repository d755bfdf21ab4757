package util;

public class TaskSignal {
    private volatile boolean cancelled;
    private boolean paused;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPaused() {
        return paused;
    }
}
