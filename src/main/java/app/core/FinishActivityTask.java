/*
 * Runnable that finishes the captured activity when run, so the call can be posted to a handler or
 * thread.
 */
package app.core;

import com.solsatra.android.GloftLBPH.MainActivity;

public class FinishActivityTask implements Runnable {
    public final MainActivity activity;

    public FinishActivityTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
