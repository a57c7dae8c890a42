/*
 * Checks three threading helpers under Robolectric: thread factories that name the threads they
 * make, an executor that posts work to a given Looper, and a wrapper that sets the thread priority
 * before running its task. Each test builds its own helpers, so the tests share no state.
 */
package app.util.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThreadHelpersTest {

    @Test
    public void factoriesNameTheirThreads() throws Exception {
        NamedThreadFactory named = new NamedThreadFactory("worker");
        // The named factory gives every thread the same name, with no counter added on the second
        // call.
        assertEquals("worker", named.newThread(() -> { }).getName());
        assertEquals("worker", named.newThread(() -> { }).getName());

        NumberedThreadFactory numbered = new NumberedThreadFactory("io");
        // The numbered factory appends a counter that starts at 0 and rises by one per thread, so
        // the next thread is "io[1]".
        assertEquals("io[0]", numbered.newThread(() -> { }).getName());
        AtomicInteger ran = new AtomicInteger();
        Thread second = numbered.newThread(ran::incrementAndGet);
        assertEquals("io[1]", second.getName());
        // Starting and joining the thread shows the factory runs the given runnable; join makes
        // the count visible to this thread.
        second.start();
        second.join();
        assertEquals(1, ran.get());
    }

    @Test
    public void executorRunsTasksLaterOnTheLoopersThread() {
        List<String> ran = new ArrayList<>();
        MainThreadExecutor executor = new MainThreadExecutor(Looper.getMainLooper());
        executor.execute(() -> ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other"));
        // Nothing runs inside execute; the task waits in the main Looper's queue until idle()
        // drains it.
        assertEquals(0, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("main"), ran);

        HandlerThread thread = new HandlerThread("bg");
        thread.start();
        new MainThreadExecutor(thread.getLooper()).execute(() -> ran.add(Thread.currentThread().getName()));
        // The HandlerThread's Looper is idled on its own, and the task runs on the thread named
        // "bg".
        shadowOf(thread.getLooper()).idle();
        assertEquals(List.of("main", "bg"), ran);
        thread.quit();
    }

    @Test
    public void priorityRunnableSetsPriorityBeforeRunning() {
        // MIN_VALUE marks "not run", so a skipped task fails the assert instead of matching by
        // chance.
        AtomicInteger seen = new AtomicInteger(Integer.MIN_VALUE);
        new PriorityRunnable(() -> seen.set(Process.getThreadPriority(Process.myTid())),
                Process.THREAD_PRIORITY_BACKGROUND).run();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, seen.get());
    }
}
