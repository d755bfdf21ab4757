/*
 * Volatile cancellation flag that a task can poll from another thread; once cancelled, it stays
 * cancelled.
 */
package util;

public class TaskSignal {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // Nothing pauses a task.
    public boolean isPaused() {
        return false;
    }
}
