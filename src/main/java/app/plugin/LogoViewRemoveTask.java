/*
 * Runnable that hides the plugin's logo view, detaches it from the parent layout and clears the
 * plugin's reference to it.
 */
package app.plugin;

import android.view.View;

import com.solsatra.android.GloftLBPH.PackageUtils.LogoViewPlugin;

public class LogoViewRemoveTask implements Runnable {
    public final LogoViewPlugin plugin;

    public LogoViewRemoveTask(LogoViewPlugin logoViewPlugin) {
        this.plugin = logoViewPlugin;
    }

    @Override
    public void run() {
        // removeViewInLayout does not request a new layout pass.
        this.plugin.logoView.setVisibility(View.GONE);
        this.plugin.parentLayout.removeViewInLayout(this.plugin.logoView);
        // This leaves the field null, so a new logoView has to be assigned before LogoViewAddTask
        // runs again.
        this.plugin.logoView = null;
    }
}
