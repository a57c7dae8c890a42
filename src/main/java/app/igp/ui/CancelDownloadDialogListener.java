/*
 * Used as the cancel listener of the mobile-data confirmation dialog that DownloadWorker builds:
 * cancelling that dialog, by any route, finishes the IGPDownloadFreemium host.
 */
package app.igp.ui;

import android.content.DialogInterface;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

public class CancelDownloadDialogListener implements DialogInterface.OnCancelListener {
    public final IGPDownloadFreemium freemium;

    public CancelDownloadDialogListener(IGPDownloadFreemium host) {
        freemium = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
        freemium.finish();
    }
}
