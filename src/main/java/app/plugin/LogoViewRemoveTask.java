package app.plugin;

import com.solsatra.android.GloftLBPH.PackageUtils.LogoViewPlugin;

public class LogoViewRemoveTask implements Runnable {
    public final LogoViewPlugin plugin;

    public LogoViewRemoveTask(LogoViewPlugin logoViewPlugin) {
        this.plugin = logoViewPlugin;
    }

    @Override
    public void run() {
        // 8 is View.GONE; removeViewInLayout does not request a new layout pass.
        this.plugin.logoView.setVisibility(8);
        this.plugin.parentLayout.removeViewInLayout(this.plugin.logoView);
        this.plugin.logoView = null;
    }
}
