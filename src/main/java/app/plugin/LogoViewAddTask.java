/*
 * Runnable that adds the plugin's logo view to the plugin's parent layout and gives it focus. Both
 * fields are read from the plugin when the task runs, not when it is constructed.
 */
package app.plugin;

import com.solsatra.android.GloftLBPH.PackageUtils.LogoViewPlugin;

public class LogoViewAddTask implements Runnable {
    public final LogoViewPlugin plugin;

    public LogoViewAddTask(LogoViewPlugin logoViewPlugin) {
        this.plugin = logoViewPlugin;
    }

    @Override
    public void run() {
        this.plugin.parentLayout.addView(this.plugin.logoView);
        this.plugin.logoView.requestFocus();
    }
}
