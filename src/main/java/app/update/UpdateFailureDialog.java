/*
 * Shows a modal alert with the "no connection" message, rendered from an HTML string resource and
 * titled with the app name. The OK button and the cancel path run the same cleanup. Each one
 * dismisses the installer's download dialog if it exists, clears the installer's reference to it
 * and tells the listener the dialog closed. The listener must also be an UpdateCallback, or the
 * cast fails when the alert closes.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.AutoUpdate.ApkInstaller;
import com.solsatra.android2d.AutoUpdate.AutoUpdate.UpdateTask.UpdateCallback;

public class UpdateFailureDialog implements Runnable {
    public final ApkInstaller installer;
    /**
     * Typed as InstallCallback but cast to UpdateCallback when the alert closes.
     */
    public final ApkInstaller.InstallCallback listener;

    public UpdateFailureDialog(
        final ApkInstaller installer,
        final ApkInstaller.InstallCallback listener
    ) {
        this.installer = installer;
        this.listener = listener;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(ApkInstaller.activity)
            .setMessage(Html.fromHtml(ApkInstaller.activity.getString(R.string.string_autoupdate_no_connection)))
            .setCancelable(false)
            .setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        // setCancelable(false) blocks the default back-key cancel, so it is
                        // handled here. Cancelling leads to the cancel listener's cleanup.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                        }
                        // Returning false leaves the key event unconsumed, so other handling can
                        // still see it.
                        return false;
                    }
                }
            )
            .setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                        DialogInterface dialog, int which
                    ) {
                        // The download dialog may never have been created, so dismiss is only
                        // called when it exists.
                        if (installer.downloadDialog != null) {
                            installer.downloadDialog.dismiss();
                        }
                        // Clearing the reference marks that no download dialog is showing any
                        // longer.
                        installer.downloadDialog = null;
                        ((UpdateCallback)listener).onDialogClosed();
                        return;
                    }
                }
            )
            .setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(
                        DialogInterface dialog) {
                        // Same cleanup as the OK button, so closing the alert with the back key
                        // also notifies the listener.
                        if (installer.downloadDialog != null) {
                            installer.downloadDialog.dismiss();
                        }
                        installer.downloadDialog = null;
                        ((UpdateCallback)listener).onDialogClosed();
                    }
                }
            )
            .setTitle(ApkInstaller.activity.getString(R.string.app_name))
            .show();
    }
}
