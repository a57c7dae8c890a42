/*
 * Creates default-factory threads named with a shared prefix and a per-factory counter, each
 * running its task through a PriorityRunnable at priority 0.
 */
package app.util.thread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NumberedThreadFactory implements ThreadFactory {

    public final AtomicInteger threadCount;
    public final ThreadFactory defaultFactory;
    public final String name;

    public NumberedThreadFactory(String name) {
        threadCount = new AtomicInteger();
        defaultFactory = Executors.defaultThreadFactory();
        this.name = Preconditions.checkNotNull(name, "Name must not be null");
    }

    @Override
    public Thread newThread(Runnable runnable) {
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable, 0);
        Thread thread = defaultFactory.newThread(priorityRunnable);
        String name = this.name;
        int length = String.valueOf(name).length();
        // getAndIncrement keeps numbers unique across concurrent calls; with name io the first two
        // threads are io[0] and io[1], and the count wraps negative past Integer.MAX_VALUE.
        int count = threadCount.getAndIncrement();
        // Thirteen extra chars cover the two brackets plus an int of up to eleven characters, such
        // as -2147483648.
        StringBuilder sb = new StringBuilder(length + 13);
        sb.append(name);
        sb.append("[");
        sb.append(count);
        sb.append("]");
        thread.setName(sb.toString());
        return thread;
    }
}
