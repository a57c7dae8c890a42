/*
 * Wraps a task so that it first sets the priority of whichever thread runs it, then runs the task
 * on that same thread.
 */
package app.util.thread;

import android.os.Process;

public final class PriorityRunnable implements Runnable {

    public final Runnable runnable;
    public final int priority;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(this.priority);
        this.runnable.run();
    }
}
