/*
 * Keeps the dialog and the activity that showed it. A click cancels the dialog rather than
 * dismissing it, so any cancel listener on the dialog runs, and then the activity launches the
 * system's wireless settings screen.
 */
package app.igp.core.ui;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * "Settings" button of the no-connection dialog: closes the dialog and opens the connection
 * settings.
 */
public class ConnectionSettingsClickListener implements View.OnClickListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public ConnectionSettingsClickListener(IGPScreenshot screenshot, Dialog dialog) {
        this.screenshot = screenshot;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        // The intent is started from the activity itself, so no new-task flag is needed.
        screenshot.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
