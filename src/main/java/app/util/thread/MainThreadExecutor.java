package app.util.thread;

import android.os.Handler;
import android.os.Looper;

import app.internal.os.LooperHandler;

import java.util.concurrent.Executor;

/**
 * An Executor that posts tasks to a handler on the given looper.
 */
public class MainThreadExecutor implements Executor {
    public final Handler handler;

    public MainThreadExecutor(Looper looper) {
        this.handler = new LooperHandler(looper);
    }

    @Override
    public void execute(Runnable r) {
        // Posting always enqueues: the task runs later on the looper's thread, never inline on the
        // caller.
        handler.post(r);
    }
}
