/*
 * Runnable that passes the keep-screen-on value fixed at construction to
 * MainActivity.setKeepScreenOn for the captured activity.
 */
package app.core;

import com.solsatra.android.GloftLBPH.MainActivity;

public class MainActivityCallTask implements Runnable {
    public final boolean enabled;
    public final MainActivity activity;

    public MainActivityCallTask(MainActivity mainActivity, boolean value) {
        activity = mainActivity;
        enabled = value;
    }

    @Override
    public void run() {
        MainActivity.setKeepScreenOn(activity, enabled);
    }
}
