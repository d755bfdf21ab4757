package util;

/**
 * Flags a running task polls: cancel stops it for good, pause holds it until resumed.
 */
public class TaskSignal {
    private volatile boolean cancelled;
    private volatile boolean paused;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }
}
