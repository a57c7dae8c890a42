/*
 * Runnable that moves the activity's whole task to the background; passing true allows this even
 * when the activity is not the task root.
 */
package app.core;

import com.solsatra.android.GloftLBPH.MainActivity;

public class MoveToBackTask implements Runnable {
    public final MainActivity activity;

    public MoveToBackTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        activity.moveTaskToBack(true);
    }
}
