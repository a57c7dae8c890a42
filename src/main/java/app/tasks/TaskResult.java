/*
 * Holds one outcome under a private lock. Whichever of setResult and setException runs first marks
 * it complete, and any later call throws IllegalStateException. A null result still counts as
 * complete.
 */
package app.tasks;

/**
 * A task's outcome: set once, with a result or an exception.
 */
public class TaskResult<T> {
    private final Object lock = new Object();
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T value) {
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            result = value;
        }
    }

    public void setException(Exception e) {
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            exception = e;
        }
    }

    private void checkNotComplete() {
        if (complete) throw new IllegalStateException("Task is already complete");
    }
}
