/*
 * Creates threads from the platform default factory, all carrying the same fixed name, each
 * running its task through a PriorityRunnable at priority 0.
 */
package app.util.thread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    public final ThreadFactory defaultFactory;
    public final String name;

    public NamedThreadFactory(String name) {
        this.defaultFactory = Executors.defaultThreadFactory();
        // A null name is rejected here rather than when the first thread is made.
        this.name = Preconditions.checkNotNull(name, "Name must not be null");
    }

    @Override
    public Thread newThread(Runnable runnable) {
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable, 0);
        Thread thread = defaultFactory.newThread(priorityRunnable);
        thread.setName(name);
        return thread;
    }
}
