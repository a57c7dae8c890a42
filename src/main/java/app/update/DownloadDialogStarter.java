/*
 * Prepares and shows the download progress dialog for an ApkInstaller. It reads the user agent
 * string from a WebView held in static installer state, and stores both the string and the dialog
 * for other code to use. Dismissing the dialog sets a static flag.
 */
package app.update;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.solsatra.android2d.AutoUpdate.ApkInstaller;

public class DownloadDialogStarter implements Runnable {
    public final ApkInstaller installer;

    @Override
    public void run() {
        // The WebView is created only on the first run and reused afterwards.
        if (ApkInstaller.webView == null) {
            ApkInstaller.webView =
                new WebView(ApkInstaller.activity.getBaseContext());
        }
        ApkInstaller.userAgent =
            ApkInstaller.webView.getSettings().getUserAgentString();
        installer.downloadDialog =
            new DownloadingDialog(ApkInstaller.activity, ApkInstaller.dialogMessage);
        ProgressBar progressBar = installer.downloadDialog.progressBar;
        if (progressBar != null) {
            // A maximum of 100 means progress values are read as percentages.
            progressBar.setMax(100);
        }
        installer.downloadDialog.show();
        installer.downloadDialog.setOnDismissListener(
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Nothing here resets this flag to false.
                    ApkInstaller.dialogDismissed = true;
                }
            }
        );
    }

    public DownloadDialogStarter(ApkInstaller installer) {
        this.installer = installer;
    }
}
